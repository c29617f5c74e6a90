package com.selrotec.data.remote.baidu

import android.content.Context
import android.net.Uri
import java.io.File
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class BaiduNetdiskService {

    private val fileListCache = mutableMapOf<String, CacheEntry>()

    data class BaiduFileApiError(
        val errno: Int,
        val errmsg: String? = null
    )

    /** 目录列表缓存项：文件列表及写入时间（毫秒）。 */
    data class CacheEntry(
        val files: List<BaiduFile>,
        val timestampMs: Long
    )

    // ------------------------------------------------------------
    // 按 fsid 批量获取图片详情（鉴权失败时自动重试）
    // ------------------------------------------------------------
    suspend fun fetchImageDetails(
        fsids: List<Long>,
        extra: Boolean,
        requestThumbs: Boolean
    ): List<BaiduFileMeta> {
        // An empty list returns at once, so no token is fetched and no request is made.
        if (fsids.isEmpty()) return emptyList()
        return withAuthRetry { token ->
            fetchImageDetailsWithToken(token, fsids, extra, requestThumbs)
        }
    }

    /** 是否为 SVIP（按 ApaasDimensionPolicy 判定 vip 类型）。 */
    suspend fun isSvipAccount(): Boolean = ApaasDimensionPolicy.isSvip(baiduVipType())

    // ------------------------------------------------------------
    // 缓存
    // ------------------------------------------------------------
    fun resetFileListCache() {
        // Locks on the map itself, so any other access to fileListCache must hold the same lock.
        synchronized(fileListCache) {
            fileListCache.clear()
        }
    }

    /**
     * 由 url3 推导竖屏缩放 URL：仅当源图为竖图时，将 size 段改为 c{px}_u{px}，
     * 保持其他参数不变。
     */
    fun resolveUrl3ForPortrait(url3: String, sourceWidth: Int?, sourceHeight: Int?): String {
        val w = sourceWidth ?: 0
        val h = sourceHeight ?: 0
        // Returns url3 unchanged unless both sizes are known and positive and the image is taller
        // than wide; square images keep their URL.
        if (w <= 0 || h <= 0 || h <= w) return url3
        val idx0 = url3.indexOf("size=")
        if (idx0 < 0) return url3
        val start = idx0 + "size=".length
        val rest = url3.substring(start)
        val amp = rest.indexOf('&')
        // The old size value is dropped and only what follows the next '&' is kept. Example:
        // "a?size=c100_u100&q=80" becomes "a?size=c580_u850&q=80".
        val tail = if (amp >= 0) rest.substring(amp + 1) else ""
        val size2Px = 850
        val size1Px = 580
        return url3.substring(0, idx0) + "size=c${size1Px}_u${size2Px}" + (if (tail.isNotEmpty()) "&$tail" else "")
    }

    // ------------------------------------------------------------
    // 保存到 MediaStore（在 IO 线程执行）
    // ------------------------------------------------------------
    suspend fun saveLocalFileToMediaStore(context: Context, localFile: File, displayName: String): Uri {
        // The save runs on the IO dispatcher so blocking file work stays off the caller's thread.
        return withContext(Dispatchers.IO) {
            saveLocalFileToMediaStoreBlock(localFile, this@BaiduNetdiskService, displayName, context)
        }
    }

    companion object {
        /** 是否为鉴权相关的错误码。 */
        fun isAuthErrno(errno: Int): Boolean = errno == -6 || errno == 110 || errno == 111
    }

}
