/*
 * Login response holding an access token, a refresh token and the user's info.
 */
package com.selrotec.data.remote.subscription

data class LoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val user: UserInfo,
)
