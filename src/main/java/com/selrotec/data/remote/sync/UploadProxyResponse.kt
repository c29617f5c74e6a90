/*
 * Gives one photo's status, while its cloud keys and quota are nullable and default to null when
 * not supplied.
 */
package com.selrotec.data.remote.sync

data class UploadProxyResponse(
    val photoId: String,
    val status: String,
    val cloudKey: String? = null,
    val thumbCloudKey: String? = null,
    val quota: QuotaInfoWithRemaining? = null
)
