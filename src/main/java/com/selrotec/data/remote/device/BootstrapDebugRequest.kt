/*
 * Gson request body for device bootstrap: a debug device id plus optional free-form details.
 */
package com.selrotec.data.remote.device

import com.google.gson.annotations.SerializedName

data class BootstrapDebugRequest(
    @SerializedName("debugDeviceId") val debugDeviceId: String,
    @SerializedName("details") val details: Map<String, Any?>? = null,
)
