package com.selrotec.data.model

/** 半格拆分完成后的结果 */
data class HalfFrameSplitResult(
    val splitPhotos: List<Photo>,
    val generatedPhotoIds: List<String>,
    val generatedFilePaths: List<String>,
)
