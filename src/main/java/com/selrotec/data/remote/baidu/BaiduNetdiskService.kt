package com.selrotec.data.remote.baidu

import android.content.Context
import android.util.Log
import com.selrotec.data.remote.auth.BaiduAuthService
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient

@Singleton
class BaiduNetdiskService @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val api: BaiduApi,
    private val authService: BaiduAuthService,
    @Named("BaiduOkHttp") private val okHttpClient: OkHttpClient
) {

    companion object {
        private const val SANDBOX_REUSE_LIST_TTL_MS = 30_000L
        /**
         * 60 × 60 × 1000 = 3,600,000 ms, one hour.
         */
        private const val SANDBOX_CLEANUP_MIN_INTERVAL_MS = 60 * 60 * 1000L
        private const val SANDBOX_CLEANUP_MIN_GAP_MS = 10_000L
        private const val KEY_SANDBOX_LAST_CLEANUP_AT_MS = "sandbox_last_cleanup_at_ms"
        private const val PREFS_NAME = "selrotec_baidu_apaas_prewarm"
        private const val RECORDS_KEY = "apaas_prewarm_records_v1"
        private const val MAX_PERSISTED_RECORDS = 1500
        private const val APAAS_PROBE_TIMEOUT_MS = 5_000L
        private const val APAAS_CREATE_TIMEOUT_MS = 30_000L
        private const val APAAS_POLL_TIMEOUT_FIRST_MS = 20_000L
        private const val APAAS_POLL_TIMEOUT_MS = 60_000L
        private const val APAAS_POLL_INTERVAL_MS = 1_500L
        /**
         * 10 × 60 × 1000 = 600,000 ms, ten minutes.
         */
        private const val APAAS_CREATE_COOLDOWN_MS = 10 * 60 * 1000L

        /** 下载链接重试次数与间隔 */
        private const val DLINK_DOWNLOAD_MAX_RETRIES = 2
        private const val DLINK_DOWNLOAD_RETRY_DELAY_MS = 1_000L

        /** errno 为 -6、110、111 时视为授权失效 */
        fun isAuthErrno(errno: Int): Boolean {
            return errno == -6 || errno == 110 || errno == 111
        }
    }

    /** 文件列表缓存：原始 JSON + 解析后路径列表，TTL 内直接返回避免重复请求 */
    data class CacheEntry(val rawJson: String, val paths: List<String>, val timestamp: Long)
    private val fileListCache = mutableMapOf<String, CacheEntry>()
    private val cacheTtlMs = 5 * 60 * 1000L

    /**
     * One Mutex per key, so work on the same fsId or link is serialized while different keys run
     * in parallel.
     */
    private val apaasCreateLocks = ConcurrentHashMap<Long, Mutex>()
    private val thumbDownloadLocks = ConcurrentHashMap<Long, Mutex>()
    private val dlinkDownloadLocks = ConcurrentHashMap<String, Mutex>()
    private val apaasRecentCreateAtMs = ConcurrentHashMap<Long, Long>()
    @Volatile private var apaasSandboxPrepared = false
    @Volatile private var sandboxCleanupRunning = false
    @Volatile private var cachedBaiduVipType: Int? = null
    @Volatile private var lastSandboxReuseListAtMs = 0L

    data class FileInfo(
        val path: String,
        val fsId: Long,
        val size: Long,
        val isDirectory: Boolean,
        val category: Int,
        val md5: String? = null
    )

    /**
     * Returns the trimmed task id, or throws ServerError on a non-2xx status or when no task id
     * comes back.
     */
    private suspend fun apaasCreateThumbnail(
        fsId: Long,
        width: Int,
        height: Int,
        quality: Int,
        savePath: String,
        accessToken: String
    ): String {
        Log.d(
            "BaiduNetdisk",
            "Apaas create request fsid=$fsId width=$width height=$height quality=$quality savePath=$savePath"
        )
        val request = BaiduApaasThumbCreateRequest(
            width = width,
            height = height,
            quality = quality,
            fsId = fsId.toString(),
            savePath = savePath
        )
        val response = api.apaasCreateThumbnailRaw(
            url = "https://apaas.baidu.com/apaas/1.0/bas/thumbnail/create",
            appId = "YOUR_BAIDU_APP_ID",
            accessToken = accessToken,
            body = request
        )
        /**
         * The response body can be read only once, so it is read here, falling back to the error
         * body and then to an empty string when neither exists.
         */
        val raw = response.body()?.string() ?: response.errorBody()?.string().orEmpty()
        Log.d("BaiduNetdisk", "Apaas create raw response fsid=$fsId http=${response.code()} body=${raw.take(1000)}")
        if (!response.isSuccessful) {
            // A blank body is passed as a null message.
            throw BaiduNetdiskException.ServerError(response.code(), raw.ifBlank { null })
        }
        /**
         * Malformed or empty JSON becomes an empty response instead of throwing, so it ends in the
         * missing task_id error below.
         */
        val body = try {
            Gson().fromJson(raw, BaiduApaasThumbCreateResponse::class.java)
        } catch (e: Exception) {
            Log.w("BaiduNetdisk", "Apaas create response parse failed fsid=$fsId body=${raw.take(1000)}", e)
            null
        } ?: BaiduApaasThumbCreateResponse()
        /**
         * A task_id made only of whitespace counts as missing.
         */
        val taskId = body.data?.taskId?.trim().orEmpty()
        if (taskId.isNotEmpty()) return taskId
        Log.w(
            "BaiduNetdisk",
            "Apaas create response missing task_id fsid=$fsId errno=${body.errno} errMsg=${body.errMsg} showMsg=${body.showMsg} data=${body.data}"
        )
        /**
         * errno is 0 when the server sent none, and the message falls back from errMsg to showMsg
         * to fixed text.
         */
        throw BaiduNetdiskException.ServerError(
            body.errno ?: 0,
            body.errMsg ?: body.showMsg ?: "Apaas create missing task_id"
        )
    }

}
