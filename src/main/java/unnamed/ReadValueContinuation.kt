/*
 * Holds the resumable state of StringKeyStore.readValue: on resume, invokeSuspend saves the value
 * in result, sets the top bit of label without touching the rest, and re-enters readValue with
 * null for both arguments and this object as continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import java.io.Serializable
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation for [StringKeyStore.readValue]. */
class ReadValueContinuation(
    val outer: StringKeyStore,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var `L$1`: Serializable? = null
    var `Z$0`: Boolean = false
    var result: Any? = null
    var `L$0`: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this@ReadValueContinuation.result = result.value
        this@ReadValueContinuation.label = this@ReadValueContinuation.label or Int.MIN_VALUE
        return outer.readValue(null, null, this)
    }
    
}
