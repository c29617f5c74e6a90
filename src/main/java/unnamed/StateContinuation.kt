/*
 * Resume state for CommerceManager.fetchProDevices: invokeSuspend saves the result, sets the top
 * bit of label while keeping its lower bits, and re-enters fetchProDevices with this object,
 * passing its return value straight back.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateContinuation(
        val owner: CommerceManager,
        completion: ContinuationImpl
    ) : ContinuationImpl(completion) {
        var result: Any? = null
        var label: Int = 0
        public override fun invokeSuspend(
            `$result`: Result<Any?>
        ): Any? {
            this.result = `$result`.value
            this.label = this.label or Int.MIN_VALUE
            return (owner::fetchProDevices as (Continuation<Any?>) -> Any?)(this)
        }
    }
