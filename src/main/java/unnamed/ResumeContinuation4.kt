/*
 * Holds the suspended locals of the owner's fetchFolderContents, among them a collected list and a
 * boolean flag, across suspensions. invokeSuspend stores the outcome and sets the label's sign
 * bit. It then calls fetchFolderContents again through a function reference cast to a
 * three-argument form, passing null, false and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state for [BaiduBrowserViewModel.fetchFolderContents]. */
internal class ResumeContinuation4(
    private val owner: BaiduBrowserViewModel,
    completion: Continuation<Any?>?
) :
    ContinuationImpl(completion) {
    private var spill2: Any? = null
    private var flag0: Boolean = false
    private var spill3: Any? = null
    private var spill4: Any? = null
    private var collectedList: ArrayList<Any?>? = null
    private var resumeValue: Any? = null
    private var resumeLabel: Int = 0

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        this.resumeValue = outcome
        this.resumeLabel = resumeLabel or Int.MIN_VALUE
        return (owner::fetchFolderContents as (Any?, Any?, Continuation<Any?>) -> Any?)(null, false, this)
    }
}
