package unnamed

import com.selrotec.NativePendingOrderDetailActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One of the two requests the pending order screen starts side by side: kind 1 loads the order by
 * the screen's order number (null when it fails), any other kind loads its payment order as a
 * Result.
 */
class OrderFetchTask(
    private val activity: NativePendingOrderDetailActivity,
    continuation: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind.toInt()) {
        1 -> runCatching { activity.viewModel.repository.fetchOrderByToken(activity.orderNo) }.getOrNull()
        else -> activity.viewModel.fetchPaymentOrder(activity.orderNo)
    }
}
