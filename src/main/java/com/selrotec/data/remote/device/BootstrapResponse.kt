/*
 * Gson model of a bootstrap reply: a required token and optional expiry text.
 */
package com.selrotec.data.remote.device

import com.google.gson.annotations.SerializedName

data class BootstrapResponse(
    @SerializedName("token") val token: String,
    @SerializedName("expiresAt") val expiresAt: String? = null,
)
