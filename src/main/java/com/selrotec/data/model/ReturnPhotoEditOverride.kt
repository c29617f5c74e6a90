package com.selrotec.data.model

/** 单张照片的编辑态覆盖 */
data class ReturnPhotoEditOverride(
    val localURL: String? = null,
    val imageVersion: Int? = null,
    val rotation: Int? = null
)
