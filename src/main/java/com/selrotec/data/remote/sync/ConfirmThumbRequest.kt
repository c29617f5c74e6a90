/*
 * Pairs a photo id with the thumbnail cloud key being confirmed.
 */
package com.selrotec.data.remote.sync

data class ConfirmThumbRequest(
    val photoId: String,
    val thumbCloudKey: String
)
