/*
 * Request body for guest login, keyed by device UUID; model and OS version are optional.
 */
package com.selrotec.data.remote.subscription

data class GuestLoginRequest(
    val deviceUuid: String,
    val deviceModel: String? = null,
    val osVersion: String? = null,
)
