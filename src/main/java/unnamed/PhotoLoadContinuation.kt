/*
 * Holds the state of one suspended fetchImageFile call between resumptions. invokeSuspend stores
 * the result, sets the sign bit of stateIndex and calls back into owner with this continuation.
 */
package unnamed

import com.selrotec.data.model.Photo
import kotlin.coroutines.jvm.internal.ContinuationImpl

class PhotoLoadContinuation(
    val owner: PhotoSplitter,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var param1: Any? = null
    var param2: Any? = null
    var param3: Any? = null
    var param4: Any? = null
    var photo: Photo? = null
    var result: Any? = null
    var stateIndex: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        stateIndex = stateIndex or Int.MIN_VALUE
        return owner.fetchImageFile(null, null, this)
    }
}
