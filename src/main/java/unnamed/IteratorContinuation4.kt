/*
 * Keeps the suspended locals of SyncEngine.performSync, including an iterator, between suspension
 * points. On resumption, invokeSuspend saves the outcome and calls performSync again with this
 * same object.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for [SyncEngine.performSync]. */
internal class IteratorContinuation4(
    private val owner: SyncEngine,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    private var iterator: Iterator<Any?>? = null
    private var spill1: Any? = null
    private var iteratorTwo: Any? = null
    private var spill3: Any? = null
    private var spill4: Any? = null
    private var spill5: Any? = null
    private var spill0: Any? = null
    private var spill2: Any? = null
    private var resumeValue: Any? = null
    private var resumeLabel: Int = 0

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        this.resumeValue = outcome
        // Sets the sign bit of the label before performSync is re-entered; the lower bits are left
        // as they were.
        this.resumeLabel = resumeLabel or Int.MIN_VALUE
        return owner.performSync(this)
    }
}
