/*
 * Sealed failure type for Synology thumbnail requests. Each case overrides message with fixed
 * Chinese text, and the stateless cases are singleton objects matched by identity.
 */
package com.selrotec.data.webdav

sealed class SynologyThumbError : Exception() {
    object InvalidURL : SynologyThumbError() {
        override val message: String = "群晖 API 地址无效"
    }

    object MissingAccount : SynologyThumbError() {
        override val message: String = "未配置 WebDAV 账户"
    }

    object LoginFailed : SynologyThumbError() {
        override val message: String = "群晖登录失败"
    }

    /**
     * The only case that carries data; code 404 yields the message 群晖 HTTP 404.
     */
    data class HttpStatus(val code: Int) : SynologyThumbError() {
        override val message: String = "群晖 HTTP ${code}"
    }

    object EmptyResponse : SynologyThumbError() {
        override val message: String = "群晖缩略图为空"
    }

    object MissingCredentials : SynologyThumbError() {
        override val message: String = "缺少群晖登录凭证"
    }
}
