/*
 * Request body that carries the single device session token to link.
 */
package com.selrotec.data.remote.subscription

data class LinkDeviceSessionRequest(
    val deviceSessionToken: String,
)
