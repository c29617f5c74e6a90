/*
 * Keeps the locals that SyncEngine.process needs across a suspension. On resume it stores the
 * result, marks label and calls process again, passing itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation state of SyncEngine.process.
internal class SuspendContinuation6(
    @JvmField val owner: SyncEngine,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    @JvmField
    var saved: Any? = null

    @JvmField
    var items: List<*>? = null

    @JvmField
    var iterator: Iterator<*>? = null

    @JvmField
    var element: Any? = null

    @JvmField
    var extra: Any? = null

    @JvmField
    var counter: Int = 0

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(`$result`: Result<Any?>) : Any? {
        this.result = `$result`.value
        // OR with Int.MIN_VALUE sets only the top bit, so the low bits of label stay unchanged.
        this.label = this.label.or(Int.MIN_VALUE)
        return owner.process(this)
    }
}
