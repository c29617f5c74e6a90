/*
 * Settles a pending-order conflict through the activity's payment manager and shows a toast for
 * the result. Both paths clear pricePending and re-render the list in finally, so the screen is
 * reset even when the payment call throws.
 */
package unnamed

import com.selrotec.NativeCloudSyncSettingsActivity
import kotlinx.coroutines.launch

// kind 0 cancels the pending order, any other kind resumes its payment
class OrderPaymentLambda(
    val activity: NativeCloudSyncSettingsActivity,
    val conflict: PendingOrderConflict,
    val kind: Byte
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        when (kind.toInt()) {
            0 -> cancelPendingOrder()
            else -> continuePayment()
        }
    }

    private suspend fun cancelPendingOrder() {
        try {
            val r = activity.paymentManager.cancelOrder(conflict.orderId)
            if (r.isSuccess) {
                activity.showToast("挂单已取消，可重新下单")
                return
            }
            val err = r.exceptionOrNull()
            val msg = err?.message ?: "请稍后重试"
            activity.showToast("取消失败: $msg")
        } finally {
            activity.pricePending = false
            activity.renderList()
        }
    }

    private suspend fun continuePayment() {
        try {
            val r = activity.paymentManager.pay(activity, conflict.orderId)
            // Success needs a successful Result that also holds true; a successful false shows no
            // toast.
            if (r.isSuccess && r.getOrDefault(false)) {
                val vm = activity.viewModel
                // Launches ViewModelLambda with kind 2 on the IO dispatcher in the view model's
                // scope.
                SelrotecHelpers.getViewModelScope(vm).launch(kotlinx.coroutines.Dispatchers.IO, block = ViewModelLambda(vm, 2))
                activity.showToast("支付成功！档位已生效，正在同步…")
                return
            }
            if (r.isFailure) {
                val th = r.exceptionOrNull()
                // A PaymentCancelled failure shows no toast, and other failures show their message
                // or a fallback.
                if (th !is PaymentCancelled) {
                    val msg = th?.message ?: "未知错误"
                    activity.showToast("继续支付失败: $msg")
                }
            }
        } finally {
            activity.pricePending = false
            activity.renderList()
        }
    }
}
