/*
 * Gives one photo's status, with upload URLs and cloud keys defaulting to null and expiresIn
 * defaulting to zero when not supplied.
 */
package com.selrotec.data.remote.sync

data class UploadUrlResult(
    val photoId: String,
    val status: String,
    val uploadUrl: String? = null,
    val thumbUploadUrl: String? = null,
    val cloudKey: String? = null,
    val thumbCloudKey: String? = null,
    val expiresIn: Int = 0
)
