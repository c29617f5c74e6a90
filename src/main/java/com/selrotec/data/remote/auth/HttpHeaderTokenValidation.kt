/*
 * Helpers that clean up and check a token before it is used as an HTTP header value. The JvmName
 * wrappers give Java callers plain static names for the same two checks.
 */
package com.selrotec.data.remote.auth

/** 与 OkHttp 要求一致：值中字符仅限 0x20–0x7E 及 HTAB。 */
fun String.isLegalOkHttpHeaderValue(): Boolean {
    for (ch in this) {
        val c = ch.code
        if (c == 9) continue
        if (c < 0x20 || c > 0x7e) return false
    }
    return true
}

fun String?.sanitizeBearerTokenCandidate(): String? {
    if (this == null || this.isBlank()) return null
    // Only CR and LF are removed, and tabs stay. For example, " a\nb " becomes "ab", and "\r\n"
    // becomes empty, so the result is null.
    val t = this.trim().replace("\n", "").replace("\r", "")
    return t.takeIf { it.isNotEmpty() }
}

@JvmName("isLegalHeaderValue")
fun isLegalOkHttpHeaderValue(value: String): Boolean = value.isLegalOkHttpHeaderValue()

@JvmName("sanitizeBearerToken")
fun sanitizeBearerTokenCandidate(value: String?): String? = value.sanitizeBearerTokenCandidate()
