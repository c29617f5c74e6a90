@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.FileNotFoundException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resume frame for owner.loadBitmap. The Arg and state fields keep its locals across suspension.
 */
internal class MultiArgSuspendContinuation(
    @JvmField val owner: ContactSheetThumbLoader,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField var firstArg: Any? = null
    @JvmField var secondArg: Any? = null
    @JvmField var thirdArg: Any? = null
    @JvmField var fourthArg: Any? = null
    @JvmField var stateA: Int = 0
    @JvmField var stateB: Int = 0
    @JvmField var stateC: Int = 0
    @JvmField var stateD: Int = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    /**
     * Declared so a FileNotFoundException thrown by loadBitmap reaches Java callers as a checked
     * exception.
     */
    @Throws(FileNotFoundException::class)
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // stores the unwrapped result value
        this.result = result.value
        // The sign bit marks this as a resumption of the saved frame.
        label = label or Int.MIN_VALUE
        return (owner::loadBitmap as (Any?, Any?, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, 0, 0, null, this)
    }
}
