package unnamed

/**
 * Alipay result status codes (such as 6001, cancelled by the user), read from the Alipay SDK.
 */
object ResultStatusCodes {
    @JvmStatic
    fun fromValue(value: Int): com.alipay.sdk.m.l.c = com.alipay.sdk.m.l.c.a(value)

    @JvmStatic
    fun statusOf(code: com.alipay.sdk.m.l.c): Int = code.c()

    @JvmStatic
    fun memoOf(code: com.alipay.sdk.m.l.c): String? = code.b()
}
