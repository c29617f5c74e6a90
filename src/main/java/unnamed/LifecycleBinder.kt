/*
 * Ties a value's life to lifecycle events through a holder shared with whoever created this
 * observer. The factory fills the holder on one event, and the value is released and cleared on
 * another.
 */
package unnamed

import kotlin.jvm.internal.Ref

/**
 * Creates a value from [target] on event ordinal 1 and releases it on event ordinal 4.
 */
class LifecycleBinder(
    val target: BindingTarget,
    val holder: Ref.ObjectRef<Any?>,
    val factory: (BindingTarget) -> Any?
) : EventObserver {

    override fun onStateChanged(owner: StateOwner, event: LifecycleEvent) {
        val ordinal = event.ordinal
        val holder = this.holder
        when (ordinal) {
            1 -> {
                holder.element = factory.invoke(target)
                return
            }
            4 -> {
                // The stored value must be Releasable or null. Clearing it after release makes a
                // repeated ordinal-4 event a no-op.
                val element = holder.element as Releasable?
                element?.release()
                holder.element = null
                return
            }
            else -> return
        }
    }
}
