package unnamed

/** The user left the Alipay checkout of [orderNo] without paying. */
class PaymentCancelled(val orderNo: String) : Exception("支付已取消")
