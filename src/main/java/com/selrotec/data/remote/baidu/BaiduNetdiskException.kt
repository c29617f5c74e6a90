/*
 * Sealed failure types for server errno replies, HTTP status failures and two MediaStore failures,
 * so a when over them can be exhaustive.
 */
package com.selrotec.data.remote.baidu

sealed class BaiduNetdiskException(message: String? = null) : Exception(message) {

    class ServerError(val errno: Int, val errmsg: String?) :
        BaiduNetdiskException(errmsg) {

        /**
         * Recomputed on every read by delegating to BaiduNetdiskService.isAuthErrno.
         */
        val isAuthError: Boolean get() = BaiduNetdiskService.isAuthErrno(errno)
    }

    class HttpError(val statusCode: Int) :
        BaiduNetdiskException("HTTP $statusCode")

    object MediaStoreInsertFailed : BaiduNetdiskException()

    object MediaStoreWriteFailed : BaiduNetdiskException()
}
