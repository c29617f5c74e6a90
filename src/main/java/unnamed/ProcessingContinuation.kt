/*
 * Carries the suspended state of StringKeyStore.process, keeping its StringKeyStore,
 * TransactionMode and AuthToken locals. Each resume stores the value, sets the label's sign bit
 * and re-enters process with null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ProcessingContinuation(
    @JvmField val parent: StringKeyStore,
    continuation: ContinuationImpl?,
) : ContinuationImpl(continuation) {
    @JvmField
    var labelField: Int = 0
    @JvmField
    var parentScopeVar: StringKeyStore? = null
    @JvmField
    var albumScopeVar: TransactionMode? = null
    @JvmField
    var tokenVar: AuthToken? = null
    @JvmField
    var resultField: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        resultField = result.value
        labelField = labelField or Int.MIN_VALUE
        return parent.process(null, this)
    }
}
