/*
 * Wraps one non-null refresh token string as a request payload.
 */
package com.selrotec.data.remote.subscription

data class RefreshTokenRequest(
    val refreshToken: String,
)
