/*
 * Value holder for one pending subscription payment order, with an optional product name.
 */
package unnamed

/**
 * A pending subscription payment order.
 */
data class PendingOrderInfo(
    val orderNo: String,
    val amountYuan: String,
    val productName: String?,
    val productId: String
) {
    /**
     * The printed label is PendingSubscriptionPaymentOrder, not the class name.
     */
    override fun toString(): String =
        "PendingSubscriptionPaymentOrder(orderNo=$orderNo, amountYuan=$amountYuan, productName=$productName, productId=$productId)"
}
