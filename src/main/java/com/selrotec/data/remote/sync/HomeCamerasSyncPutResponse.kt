package com.selrotec.data.remote.sync

/** PUT response for the Home cameras document. */
data class HomeCamerasSyncPutResponse(
    val updatedAt: String,
    val payload: HomeCamerasSyncPayload,
)
