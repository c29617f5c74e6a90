/*
 * Holds the suspended state of PhotoUploadWorker.getOrCreateThumbnail, keeping its file, photo and
 * thumbnail locals. Each resume stores the value, sets the label's sign bit and calls
 * getOrCreateThumbnail again with null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.sync.PhotoUploadWorker
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PhotoUploadWorkerContinuation(
    @JvmField val photoUploadWorker: PhotoUploadWorker,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField
    var labelField: Int = 0
    @JvmField
    var fileVar: File? = null
    @JvmField
    var photoVar: Any? = null
    @JvmField
    var thumbnailVar: Any? = null
    @JvmField
    var resultField: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.resultField = result.value
        this.labelField = this.labelField or Int.MIN_VALUE
        // The bound reference is cast to a two-argument function so this continuation can be
        // passed explicitly.
        return (photoUploadWorker::getOrCreateThumbnail as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
