/*
 * Holds a thumbnail upload target; every field except thumbCloudKey and thumbUploadUrl has a
 * default.
 */
package com.selrotec.data.remote.sync

data class ThumbUploadUrlResponse(
    val status: String = "pending",
    val thumbCloudKey: String,
    val thumbUploadUrl: String?,
    val thumbFormat: String = "jpeg",
    val contentType: String = "image/jpeg",
    val expiresIn: Int = 3600,
)
