package com.selrotec.data.remote.auth

sealed class BaiduOAuthRedirectHandleResult {
    /** The URL is not this app's OAuth callback. */
    object NotForOurOAuth : BaiduOAuthRedirectHandleResult()

    object HandledSuccess : BaiduOAuthRedirectHandleResult()

    class HandledFailure(val message: String) : BaiduOAuthRedirectHandleResult()
}
