/*
 * Resume state for FilmRollViewModel.syncRolls, with two untyped fields and a label; invokeSuspend
 * saves the incoming result, sets the sign bit of label and re-enters syncRolls with null
 * arguments and this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class BridgeContinuation(
        val owner: FilmRollViewModel,
        completion: ContinuationImpl
    ) : ContinuationImpl(completion) {
        var spilledFirst: Any? = null
        var spilledSecond: Any? = null
        var result: Any? = null
        var label: Int = 0
        public override fun invokeSuspend(
            `$result`: Result<Any?>
        ): Any? {
            this.result = `$result`.value
            this.label = this.label or Int.MIN_VALUE
            // A suspension, or else the raw value, is passed up unchanged.
            return owner.syncRolls(null, null, this)
        }
    }
