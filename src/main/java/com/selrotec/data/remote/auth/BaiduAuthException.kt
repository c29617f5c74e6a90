package com.selrotec.data.remote.auth

sealed class BaiduAuthException(message: String? = null) : Exception(message) {

    /** No usable login: never linked, logged out, or the refresh token was refused. */
    class Unauthorized(message: String? = null) : BaiduAuthException(message)

    /** The OAuth server answered with an error; [code] is its HTTP status. */
    class OpenApiError(val code: Int, message: String?) : BaiduAuthException(message)
}
