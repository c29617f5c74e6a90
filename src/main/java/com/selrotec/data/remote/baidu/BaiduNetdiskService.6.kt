package com.selrotec.data.remote.baidu

import android.util.Log
import android.webkit.MimeTypeMap
import com.selrotec.data.remote.auth.BaiduAuthService
import java.io.File
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import unnamed.MspHelper
import unnamed.SharedUtils
import unnamed.awaitRetryDelay
import unnamed.logError

@Singleton
class BaiduNetdiskService @Inject constructor(
    private val api: BaiduApi,
    private val authService: BaiduAuthService
) {

    /**
     * Set only after both directories exist, so a failed creation is retried on the next call; a
     * repeated run is harmless because -8 is accepted.
     */
    @Volatile
    private var apaasSandboxPrepared = false

    /**
     * 对百度 OpenAPI path 参数编码，避免中文/特殊字符导致 API 参数错误。
     */
    private fun encodeBaiduPath(path: String): String {
        // URLEncoder also turns each "/" into %2F, so the whole path goes out as one encoded
        // value, e.g. "/a b" becomes "%2Fa%20b".
        val encoded =
            try {
                // 使用标准URLEncoder编码，正确处理中文等多字节字符
                // 注意：URLEncoder会将空格编码为+，但百度API可能需要%20，所以需要替换
                URLEncoder.encode(path, "UTF-8")
                    .replace("+", "%20")  // 百度路径中空格应该是%20而不是+
            } catch (e: Exception) {
                logError("❌ [ENCODE ERROR] Failed to encode path: ", path, "BaiduNetdisk", e)
                // The fallback escapes only "+", so the server does not read it as a space; every
                // other character is sent as is.
                path.replace("+", "%2B")  // 失败时保留+号字面值
            }
        
        Log.d("BaiduNetdisk", "🔗 [PATH ENCODE] Original: $path")
        Log.d("BaiduNetdisk", "🔗 [PATH ENCODE] Encoded: $encoded")
        Log.d("BaiduNetdisk", "🔗 [PATH ENCODE] Length: ${path.length} -> ${encoded.length}")
        
        // 检查是否包含中文等非 ASCII 字符
        val containsChinese = path.any { it.code > 127 }
        Log.d("BaiduNetdisk", "🔗 [PATH ENCODE] Contains Chinese: $containsChinese")
        return encoded
    }

    private fun encodeBaiduQueryValue(value: String): String {
        return try {
            // Spaces become %20 rather than "+", the same as for paths.
            URLEncoder.encode(value, "UTF-8").replace("+", "%20")
        } catch (e: Exception) {
            value.replace("+", "%2B")
        }
    }

    private suspend fun ensureApaasDirectory(path: String, token: String) {
        val r = api.createDirectory(accessToken = token, path = path)
        // -8：目录已存在
        if (r.errno != 0 && r.errno != -8) {
            throw BaiduNetdiskException.ServerError(r.errno, r.showMsg ?: r.errmsg)
        }
    }

    private suspend fun ensureApaasThumbSandboxIfNeeded(token: String) {
        if (apaasSandboxPrepared) return
        // The parent is created before the child directory inside it.
        ensureApaasDirectory("/apps/Selrotec", token)
        ensureApaasDirectory("/apps/Selrotec/.selrotec_apaas_thumb", token)
        apaasSandboxPrepared = true
    }

    // ========== 文件信息 ==========

    private suspend fun fetchFileListPages(
        path: String,
        encodedPath: String,
        token: String
    ): List<BaiduFile> {
        val allFiles = mutableListOf<BaiduFile>()
        val limit = 1000
        var start = 0

        while (true) {
            val response = api.listFiles(
                accessToken = token,
                path = encodedPath,
                start = start,
                limit = limit
            )
            if (response.errno != 0) {
                Log.w("BaiduNetdisk", "❌ [API ERROR] errno=${response.errno}, errmsg=${response.errmsg}")
                Log.w("BaiduNetdisk", "  Path: $path, Encoded: $encodedPath")
                Log.w("BaiduNetdisk", "  Start: $start, Limit: $limit")
                // The session is logged out, but the error is still thrown below.
                if (response.errno == 20011) {
                    Log.e("BaiduNetdisk", "⚠️ [20011] Account permission restricted, logging out")
                    authService.reportAuthLimitAndLogout()
                }

                if (response.errno == -9) {
                    Log.e("BaiduNetdisk", "❌ [ERRNO -9] Parameter error - possible path encoding issue")
                    Log.e("BaiduNetdisk", "  Original path: $path")
                    Log.e("BaiduNetdisk", "  Encoded path: $encodedPath")
                    val containsSpecialChars = path.any { !it.isLetterOrDigit() && it !in "/._- " }
                    Log.e("BaiduNetdisk", "  Path contains special chars: $containsSpecialChars")
                }

                throw BaiduNetdiskException.ServerError(response.errno, response.errmsg)
            }

            val pageRows = response.list.orEmpty()
            allFiles.addAll(pageRows)
            // A short page ends the loop, so a total that is an exact multiple of 1000 costs one
            // extra request that returns no rows.
            if (pageRows.size < limit) break
            start += limit
        }
        return allFiles
    }

    private suspend fun fetchImageDetailsWithToken(
        token: String,
        fsids: List<Long>,
        extra: Boolean,
        requestThumbs: Boolean
    ): List<BaiduFileMeta> {
        var retry = 0
        // Only errno 31142 is retried; the waits are 500, 1000, 2000, 4000, 8000 and then 10000
        // ms, about 25.5 s over six retries.
        var backoffMs = 500L
        val fsidsStr = buildFsidsString(fsids)
        val thumbFlag = if (requestThumbs) 1 else 0
        while (true) {
            val response =
                api.fileMetas(
                    accessToken = token,
                    fsids = fsidsStr,
                    thumb = thumbFlag,
                    extra = if (extra) 1 else null,
                    dlink = 1,
                    needMedia = if (extra) 1 else null,
                    detail = if (extra) 1 else null
                )
            when (response.errno) {
                0 -> return response.list.orEmpty()
                20011 -> {
                    authService.reportAuthLimitAndLogout()
                    throw BaiduNetdiskException.ServerError(response.errno, response.errmsg)
                }
                else -> Unit
            }
            // Auth errnos -6, 110 and 111 fail at once and are never retried.
            if (isTokenInvalid(response.errno)) {
                throw BaiduNetdiskException.ServerError(response.errno, response.errmsg)
            }

            // 31142 时指数退避重试，最多 6 次
            if (response.errno != 31142 || retry >= 6) {
                throw BaiduNetdiskException.ServerError(response.errno, response.errmsg)
            }

            retry++
            awaitRetryDelay(backoffMs)
            backoffMs = (backoffMs * 2).coerceAtMost(10_000L)
        }
    }

    companion object {
        fun isAuthErrno(errno: Int): Boolean = errno == -6 || errno == 110 || errno == 111
        private const val APAAS_SANDBOX_DIR = "/apps/Selrotec/.selrotec_apaas_thumb"
    }

    // ========== 工具方法 ==========

    internal fun guessMimeType(name: String): String? {
        // The app's own mapping wins; Android's extension table is only the fallback.
        val fromApp = MspHelper.getMimeType(name)
        if (!fromApp.isNullOrBlank()) return fromApp
        // A name with no dot gives an empty extension, which returns null.
        val extension = name.substringAfterLast('.', "").lowercase()
        if (extension.isBlank()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    internal fun isActuallyImage(file: File): Boolean {
        return SharedUtils.isDecodableImage(file)
    }

    private fun isTokenInvalid(errno: Int): Boolean = isAuthErrno(errno)

    private fun makeApaasSavePath(
        fsid: Long,
        originalResolution: Boolean,
        vipType: Int?,
        nonceOverride: Long? = null
    ): String {
        // The base-36 nonce keeps names apart, e.g. fsid 123, no suffix and n = 1000 give
        // "source_123_rs.jpg"; nonceOverride fixes the name.
        val n = nonceOverride ?: System.currentTimeMillis()
        val name = "source_${fsid}${if (originalResolution) ApaasDimensionPolicy.sandboxTierSuffix(vipType) else ""}_${n.toString(36)}.jpg"
        return "$APAAS_SANDBOX_DIR/$name"
    }

}
