/*
 * Payment state holding the order number and the Alipay order string for payment.
 */
package unnamed

data class WaitingForPayment(val orderNo: String, val alipayOrderStr: String) : PaymentState()
