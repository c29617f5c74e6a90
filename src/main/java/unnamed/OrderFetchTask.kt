package unnamed

import com.selrotec.NativePendingOrderDetailActivity
import kotlin.coroutines.Continuation

/**
 * One of the two requests the pending order screen starts side by side: kind 1 loads the order by
 * the screen's order number (null when it fails), any other kind loads its payment order as a
 * Result.
 */
class OrderFetchTask(
    private val activity: NativePendingOrderDetailActivity,
    continuation: Continuation<*>?,
    private val kind: Byte,
) : suspend (LaunchScope) -> Any? {
    override suspend fun invoke(scope: LaunchScope): Any? = when (kind.toInt()) {
        1 -> runCatching { activity.viewModel.repository.fetchOrderByToken(activity.orderNo) }.getOrNull()
        else -> activity.viewModel.fetchPaymentOrder(activity.orderNo)
    }
}
