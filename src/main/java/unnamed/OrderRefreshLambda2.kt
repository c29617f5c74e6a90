/*
 * Depending on mode, either refreshes one order's status through the view model's repository and
 * pairs the result with the roll id, or waits briefly and then drops the roll from two per-roll
 * caches the view model holds.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class OrderRefreshLambda2(val viewModel: FilmRollViewModel, val rollId: String, val mode: Byte) :
    suspend (CoroutineScope) -> Any? {

    // mode 0：刷新单个订单状态，失败返回 rollId to null；其他：400ms 后把 rollId 从 lastUpdateTimes 和 lazyThumbnailState 中移除
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (this.mode.toInt()) {
            0 -> try {
                rollId to viewModel.filmRepository.refreshOrderStatus(this.rollId)
            } catch (e: Exception) {
                LogUtil.logError(
                    "\u274c [OrderFallback] \u5237\u65b0\u5355\u4e2a\u8ba2\u5355\u5931\u8d25 rollId=",
                    this.rollId,
                    "FilmRollViewModel",
                    e
                )
                rollId to null
            }
            else -> {
                delay(400L)
                viewModel.lastUpdateTimes.remove(this.rollId)
                val flow = viewModel.lazyThumbnailState
                // If another writer changes the map between the read and compareAndSet, the loop
                // rereads and removes the key again, so concurrent updates are not lost.
                while (true) {
                    val old = flow.value
                    val newMap = old - rollId
                    if (flow.compareAndSet(old, newMap)) break
                }
                Unit
            }
        }
    }
}
