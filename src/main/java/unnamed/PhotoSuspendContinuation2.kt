/*
 * Keeps the local variables of SyncManager.processPhotos alive across suspensions and feeds each
 * resumption back into that function.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.model.Photo
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Saved state of a suspended [SyncManager.processPhotos] call. */
class ProcessPhotosContinuation(owner: SyncManager, completion: ContinuationImpl) : ContinuationImpl(completion) {
    @JvmField var firstList: List<*>? = null
    @JvmField var secondList: List<*>? = null
    @JvmField var iterator: Iterator<*>? = null
    @JvmField var firstValue: Any? = null
    @JvmField var secondValue: Any? = null
    @JvmField var thirdValue: Any? = null
    @JvmField var photo: Photo? = null
    @JvmField var thirdList: List<*>? = null
    @JvmField var firstCount: Int = 0
    @JvmField var secondCount: Int = 0
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0
    @JvmField val owner: SyncManager = owner

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the raw resume value, which for a failed Result is its wrapped failure, for
        // processPhotos to inspect.
        this.result = result.value
        // The sign bit is the marker a suspend function's state machine checks to reuse this
        // object and continue from the saved label. Both arguments are passed as null on this
        // path.
        label = label or Int.MIN_VALUE
        return owner.processPhotos(null, null, this)
    }
}
