/*
 * Logout request body whose refresh token is optional and defaults to null.
 */
package com.selrotec.data.remote.subscription

data class LogoutRequest(
    val refreshToken: String? = null,
)
