package unnamed

/** Where a payment order is, as published by [PaymentManager.paymentState]. */
sealed class PaymentState {
    object Idle : PaymentState()
    data class CreatingOrder(val productId: String) : PaymentState()
    data class Verifying(val orderNo: String) : PaymentState()
    data class Success(val orderNo: String) : PaymentState()
    data class Failed(val orderNo: String, val message: String) : PaymentState()
}
