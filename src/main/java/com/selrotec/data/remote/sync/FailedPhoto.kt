/*
 * Records a photo by id, with an optional file size.
 */
package com.selrotec.data.remote.sync

data class FailedPhoto(
    val photoId: String,
    val fileSize: Long? = null
)
