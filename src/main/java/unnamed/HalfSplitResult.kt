package unnamed

import com.selrotec.data.model.Photo

/** Outcome of [CloudPhotoSync.splitHalfFramePhotos]. */
data class HalfSplitResult(
    val photos: List<Photo>,
    val droppedCount: Int,
    val removedSiblingCount: Int,
    val mergedCount: Int,
    val splitApplied: Boolean,
)
