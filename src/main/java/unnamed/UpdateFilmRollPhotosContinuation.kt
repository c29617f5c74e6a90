/*
 * Holds the suspended state of FilmRollViewModel.updateFilmRollPhotos. It keeps the existing
 * photos, the new photo's URI, capture time, photographer and camera, an index and the next order
 * index. Each resume stores the value, sets the label's sign bit and re-enters
 * updateFilmRollPhotos with null arguments and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

class UpdateFilmRollPhotosContinuation(
    @JvmField val viewModel: FilmRollViewModel,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField
    var labelField: Int = 0
    @JvmField
    var parentVar: Any? = null
    @JvmField
    var existingPhotosVar: Any? = null
    @JvmField
    var localUriVar: Any? = null
    @JvmField
    var capturedAtVar: Any? = null
    @JvmField
    var photographerVar: Any? = null
    @JvmField
    var cameraModelVar: Any? = null
    /**
     * A Ref.IntRef boxes the Int, so every holder of the reference sees the same mutable value.
     */
    @JvmField
    var indexVar: Ref.IntRef? = null
    @JvmField
    var nextOrderIndexVar: Any? = null
    @JvmField
    var resultField: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.resultField = result.value
        this.labelField = this.labelField or Int.MIN_VALUE
        return viewModel.updateFilmRollPhotos(null, null, null, this)
    }
}
