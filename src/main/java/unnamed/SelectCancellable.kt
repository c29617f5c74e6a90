@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * A registered select clause; [dispose] releases the segment slot or the handle it was registered with.
 */
class SelectCancellable(
    @JvmField val scope: SelectInstance<*>,
    @JvmField val tag: Any,
    @JvmField val block: Function3<*, *, *>,
    @JvmField val handler: Function3<*, *, *>,
    @JvmField val argument: Any?,
    @JvmField val body: SuspendLambda,
    @JvmField val onCancel: Function3<*, *, *>,
) {
    /**
     * Either a PointerSegment or a DisposableHandle. Null or any other type makes dispose do
     * nothing.
     */
    @JvmField
    var cancellableDisposableHandle: Any? = null
    /**
     * Slot in the segment. It is -1 until a slot is assigned and is only used with a
     * PointerSegment handle.
     */
    @JvmField
    var index: Int = -1

    fun dispose() {
        when (val it = cancellableDisposableHandle) {
            is PointerSegment -> it.handleSlot(index, scope.context)
            is DisposableHandle -> it.dispose()
        }
    }
}
