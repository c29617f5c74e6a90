/*
 * Wraps a list of photo descriptions, each giving an identifier, MIME type and file size.
 */
package com.selrotec.data.remote.sync

data class UploadUrlRequest(
    val photos: List<UploadPhotoInfo>
)
