/*
 * Describes one photo by its identifier, MIME type and file size stored as a Long.
 */
package com.selrotec.data.remote.sync

data class UploadPhotoInfo(
    val photoId: String,
    val mimeType: String,
    val fileSize: Long
)
