/*
 * Keeps the state of a suspended FileOperations.processFile call, a file, a value and the result
 * it is resumed with, and hands control back to processFile.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import java.io.File
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resumes the suspending file operation of FileOperations.
class FileSuspendContinuation(
    @JvmField val owner: FileOperations,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    @JvmField var file: File? = null
    @JvmField var value: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit of label marks this object as resumed; the null arguments are passed
        // because the state lives in these fields.
        label = label or Int.MIN_VALUE
        return owner.processFile(null, null, this)
    }
}
