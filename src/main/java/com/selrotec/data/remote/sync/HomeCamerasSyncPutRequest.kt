package com.selrotec.data.remote.sync

/** PUT request body */
data class HomeCamerasSyncPutRequest(
    val payload: HomeCamerasSyncPayload,
)
