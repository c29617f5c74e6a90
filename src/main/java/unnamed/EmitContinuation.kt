/*
 * Resume state for SwitchCollector.emit: invokeSuspend saves the incoming result, sets the sign
 * bit of label and calls emit again with a null value and this object as its continuation,
 * returning whatever emit returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EmitContinuation(
        val owner: SwitchCollector<*>,
        completion: Continuation<Any?>?
    ) : ContinuationImpl(completion) {
        var result: Any? = null
        var label: Int = 0
        public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
            this.result = `$result`.value
            this.label = this.label or Int.Companion.MIN_VALUE
            return (owner::emit as (Any?, Continuation<Any?>) -> Any?)(null, this)
        }
    }
