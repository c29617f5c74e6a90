/*
 * Holds the suspended state of PhotoImportHelper.importPhoto between suspension points. The saved
 * fields keep its locals across resumes. invokeSuspend re-enters importPhoto with this object as
 * the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import com.selrotec.data.model.Photo
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PhotoSaveContinuation(
    val owner: PhotoImportHelper,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var labelBits: Int = 0
    var androidContext: Context? = null
    var photo: Photo? = null
    var savedResult: Result<Any?> = Result.success(null)
    var savedPhoto: Photo? = null
    var savedPath: String? = null
    var savedFile: File? = null
    var savedStream: Any? = null
    var savedOutput: Any? = null
    var savedRequest: Detection? = null
    var savedSource: Any? = null
    var savedTarget: Any? = null
    var savedIndex: Int = 0
    var savedTotal: Int = 0
    var savedTemp: Any? = null
    var savedTime: Long = 0L

    override fun invokeSuspend(o: Result<Any?>): Any? {
        savedResult = o
        // Setting the sign bit marks the call as a resume rather than a fresh start, following the
        // usual layout of compiled suspend functions.
        labelBits = labelBits or Int.MIN_VALUE
        // The first two arguments are null because a resumed call takes its inputs from the fields
        // above.
        return (owner::importPhoto as (Any?, Any?, Continuation<Any?>) -> Any?)(null, null, this)
    }
}
