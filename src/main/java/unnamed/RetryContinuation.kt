/*
 * Provides the coroutine continuation used when ContactSheetThumbLoader.loadScaledBitmap suspends,
 * re-entering that loader on resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RetryContinuation(completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    /**
     * Fields that keep the loader's arguments and state across a suspension.
     */
    var firstArg: Any? = null
    var secondArg: Any? = null
    var thirdArg: Any? = null
    var fourthArg: Any? = null
    var fifthArg: Any? = null
    var sixthArg: Any? = null
    var result: Any? = null
    var label = 0

    // Marks the call as resumed and re-enters the suspended loader
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the resumed Result so the re-entered loader can read it.
        this.result = result
        // Sets the sign bit of label to mark the call as resumed, while the lower bits keep the
        // state number.
        label = label or Int.MIN_VALUE
        // Calls the loader with nulls, zeros and this continuation, and returns what the loader
        // returns.
        val value =
            (ContactSheetThumbLoader::loadScaledBitmap as (Any?, Any?, Any?, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, 0, 0, null, null, null, this)
        return value
    }
}
