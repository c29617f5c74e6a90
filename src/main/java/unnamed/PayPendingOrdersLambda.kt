package unnamed

import com.selrotec.NativePendingOrderDetailActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Refreshes the order status of every roll of the pending order, then shows the detail again. */
class PayPendingOrdersLambda(
    private val activity: NativePendingOrderDetailActivity,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            for (rollId in activity.filteredIds) {
                runCatching { activity.viewModel.refreshOrderStatus(rollId) }
            }
            activity.order = runCatching { activity.viewModel.repository.fetchOrderByToken(activity.orderNo) }.getOrNull() ?: activity.order
        } finally {
            activity.pendingSync = false
            activity.renderContent()
        }
    }
}
