/*
 * Carries a required access token and user, plus an optional refresh token that defaults to null.
 */
package com.selrotec.data.remote.subscription

data class RefreshTokenResponse(
    val accessToken: String,
    val refreshToken: String? = null,
    val user: UserInfo,
)
