/*
 * Records whether a half-frame split is applied, with a snapshot of originals, generated outputs
 * and application time.
 */
package com.selrotec.data.model

data class HalfFrameSplitState(
    val isSplitApplied: Boolean,
    val snapshotPhotoIds: List<String>? = null,
    val snapshotPhotos: List<Photo>? = null,
    val snapshotPhotoCount: Int = 0,
    val generatedPhotoIds: List<String>? = null,
    val generatedFilePaths: List<String>? = null,
    val appliedAt: Long? = null,
)
