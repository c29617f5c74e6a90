package unnamed

/** Failed outcome for an order, carrying its order number and the error message. */
data class FailedOrder(val orderNo: String, val error: String) : OrderResult() {
    /**
     * Logs show this outcome as "Failed(...)" rather than under the class name.
     */
    override fun toString(): String = "Failed(orderNo=$orderNo, error=$error)"
}
