@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContinuationResumer(
    @JvmField val owner: FilmRollViewModel,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    @JvmField
    var label: Int = 0
    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keeps the raw result so that a failure is rethrown inside notifyWatchers.
        this.result = result.value
        // The sign bit marks a resumed call, so notifyWatchers continues from label instead of
        // starting fresh.
        this.label = this.label or Integer.MIN_VALUE
        return owner.notifyWatchers(this)
    }
}
