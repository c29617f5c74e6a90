package unnamed

/** A created payment order; [orderInfo] is the Alipay order string. */
data class OrderResponse(
    val orderNo: String,
    val orderInfo: String,
    val amount: String,
    val productName: String,
    val mock: Boolean,
    val developmentOrderNumber: String?,
    val developmentOrderSecret: String?,
    val sandbox: Boolean?,
) {
    val payload: String get() = orderInfo
    val isMock: Boolean get() = mock
}
