package unnamed

import com.selrotec.NativePaywallActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits for the server to confirm an order that Alipay left unconfirmed, retrying the saved
 * pending order a few times before giving up.
 */
class PaymentConfirmationLambda(
    private val activity: NativePaywallActivity,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var paid = false
        for (attempt in 0 until 5) {
            delay(3_000L)
            if (activity.commerceManager.recoverPendingOrder()) {
                paid = true
                break
            }
        }
        activity.confirmingPayment = false
        if (paid) {
            activity.commerceManager.refreshProducts()
            activity.hasPurchased = activity.commerceManager.isPro
            activity.showToast("购买成功！感谢支持 🎉")
        } else {
            activity.showToast("暂未收到支付结果，可稍后在设置中恢复购买")
        }
        activity.refreshUi()
    }
}
