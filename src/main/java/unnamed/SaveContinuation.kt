/*
 * Continuation for PhotoImportHelper.refreshPhotoMetadata, with fields for a context, a photo, its
 * id, a Detection entry and one untyped slot. On resume it stores the Result, sets the sign bit of
 * label, and calls refreshPhotoMetadata again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import com.selrotec.data.model.Photo
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SaveContinuation(
    val owner: PhotoImportHelper,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var androidContext: Context? = null
    var photo: Photo? = null
    var state: Any? = null
    var photoId: String? = null
    var entry: Detection? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return (owner::refreshPhotoMetadata as (Any?, Any?, Continuation<Any?>) -> Any?)(null, null, this)
    }
}
