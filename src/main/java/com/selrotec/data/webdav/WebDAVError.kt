/*
 * WebDAV failures as exceptions, each with a fixed Chinese user-facing message, except HttpStatus,
 * which keeps the response body and builds its message from the status code through
 * friendlyMessage.
 */
package com.selrotec.data.webdav

sealed class WebDAVError : Exception() {
    object MissingCredentials : WebDAVError() {
        override val message: String = "缺少认证信息"
    }

    object InvalidResponse : WebDAVError() {
        override val message: String = "无效的服务器响应"
    }

    data class HttpStatus(
        val code: Int,
        val body: String?
    ) : WebDAVError() {
        override val message: String
            get() = friendlyMessage(code)
    }

    companion object {
        @JvmStatic
        fun friendlyMessage(code: Int): String {
            // Branches are checked in order: 404 gets its own text, 503 falls in the 500..599
            // range and gets a retry message with the code, and 418 reaches the generic fallback.
            return when {
                code == 401 -> "认证失败：请检查用户名和密码是否正确，或该路径是否有权限"
                code == 403 -> "禁止访问：该账号无权限访问此路径"
                code == 404 -> "路径不存在：请检查服务器地址和路径是否正确"
                code == 407 -> "需要代理认证"
                code in 500..599 -> "服务器错误 ($code)，请稍后重试"
                else -> "HTTP 错误: $code"
            }
        }
    }
}
