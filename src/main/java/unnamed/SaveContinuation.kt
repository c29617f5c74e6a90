package unnamed

import android.content.Context
import com.selrotec.data.model.Photo
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SaveContinuation(
    val owner: PhotoImportHelper,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var context: Context? = null
    var photo: Photo? = null
    var state: Any? = null
    var photoId: String? = null
    var entry: Detection? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // The sign bit marks the frame as resumed, so refreshPhotoMetadata reuses its saved
        // fields.
        label = label or Int.MIN_VALUE
        return owner.refreshPhotoMetadata(null, null, this)
    }
}
