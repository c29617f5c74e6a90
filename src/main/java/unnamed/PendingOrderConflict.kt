package unnamed

/** The server refused a new order because [orderNo] is still waiting for payment. */
class PendingOrderConflict(
    message: String,
    val orderNo: String,
    val amountYuan: String?,
    val expireAt: String?,
    val code: String,
) : Exception(message) {
    val orderId: String get() = orderNo
}
