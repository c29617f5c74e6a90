/*
 * Runs one purchase attempt as a suspending lambda tied to a paywall activity. It first looks for
 * an unpaid subscription order and, if one exists, shows it instead of buying. Otherwise it calls
 * purchase with the selected product, two lazily held strings and any offer code stored for that
 * product. The result then leads to immediate success, background confirmation through a second
 * lambda, or handling by exception type. Both the early-return path and the purchase path clear
 * processing and refresh the UI.
 */
package unnamed

import com.selrotec.NativePaywallActivity
import kotlinx.coroutines.CoroutineScope

// 处理支付流程
public class PaywallPurchaseLambda(private val activity: NativePaywallActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * The second argument is accepted and discarded.
     */
    constructor(activity: NativePaywallActivity, completion: Any?) : this(activity)

    override suspend fun invoke(scope: CoroutineScope) {
        val pendingOrder = activity.commerceManager.getPendingSubscriptionPaymentOrder()
        if (pendingOrder != null) {
            activity.processing = false
            activity.showPendingOrderDialog(pendingOrder)
            activity.refreshUi()
            return
        }
        val result = activity.commerceManager.purchase(
            activity,
            activity.selectedProductId,
            activity.textStyleLazy.value as String,
            activity.fontLazy.value as String,
            activity.selectedOfferCodes[activity.selectedProductId]
        )
        activity.processing = false
        if (result.isSuccess) {
            val path = result.getOrThrow()
            // A successful result of false means the payment is not yet confirmed, while true
            // means it completed.
            if (!path) {
                // 支付尚未完成，后台等待确认
                activity.confirmingPayment = true
                CoroutineLauncher.launch(
                    LifecycleScopes.scopeOf(activity),
                    null,
                    null,
                    PaymentConfirmationLambda(activity, null),
                    3
                )
            } else {
                activity.commerceManager.refreshProducts()
                activity.commerceManager.refreshSubscription()
                activity.showToast("购买成功！感谢支持 🎉")
            }
        }
        // Runs after the success branch too; a successful result gives null here, so nothing more
        // happens.
        when (val exception = result.exceptionOrNull()) {
            null -> {
            }
            is LoginRequiredException -> {
                activity.openLogin()
            }
            is PaymentCancelled -> {
            }
            is PendingOrderConflict -> {
                // Only this code leads to the order dialog, with a missing amount shown as a dash.
                if (exception.code == "SUBSCRIPTION_ORDER_PENDING") {
                    val pendingOrder = PendingSubscriptionPaymentOrder(
                        exception.orderNo,
                        exception.amountYuan ?: "—",
                        null,
                        ""
                    )
                    activity.showPendingOrderDialog(pendingOrder)
                } else {
                    activity.showToast(exception.message ?: "下单失败")
                }
            }
            else -> {
                activity.showToast("支付失败: ${exception.message}")
            }
        }
        activity.refreshUi()
    }
}
