/*
 * Suspend block that packs `flow`, `block` and both flags into an `ExecutorBlock` and returns
 * whatever `flow.execute` yields for it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class WrappedCollectBody(
    @JvmField val flow: SuspendExecutor,
    @JvmField val block: Function1<Any?, Any?>,
    @JvmField val oneShot: Boolean,
    @JvmField val repeatVisible: Boolean,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // `ExecutorBlock` takes `repeatVisible` before `oneShot`, the reverse of this class's
        // field order.
        val executorBlock = ExecutorBlock(flow, null, block, repeatVisible, oneShot)
        return flow.execute(oneShot, executorBlock)
    }
}
