/*
 * Pairs a photo id with its cloud key and size; thumbnail key optional.
 */
package com.selrotec.data.remote.sync

data class ConfirmedPhoto(
    val photoId: String,
    val cloudKey: String,
    val fileSize: Long,
    val thumbCloudKey: String? = null
)
