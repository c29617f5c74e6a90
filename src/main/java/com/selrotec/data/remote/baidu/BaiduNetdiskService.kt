/*
 * Wraps the Baidu Netdisk open API and its apaas thumbnail service: directory listing with a
 * five-minute in-memory cache, batch file metadata with dlinks, thumbnail task creation and
 * polling, and streamed downloads to files or MediaStore. Listing, metadata, VIP lookup and delete
 * calls go through withAuthRetry, which runs a call with a valid token and, after an auth-type
 * failure, forces a refresh and runs it once more. Thumbnail products are saved under a sandbox
 * folder as source_<fsid>[_tier]_<stamp>.jpg; reuse picks the newest matching product, and a
 * cleanup limited to once an hour deletes older duplicates. Mutexes kept in concurrent maps
 * serialize work per fsid or per target path, and volatile flags record sandbox setup, a running
 * cleanup and the cached VIP type.
 */
package com.selrotec.data.remote.baidu

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import com.selrotec.data.remote.auth.BaiduAuthException
import com.selrotec.data.remote.auth.BaiduAuthService
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import okio.buffer
import okio.sink
import org.json.JSONObject
import unnamed.DebugLog
import unnamed.DrawableFactory
import unnamed.HashUtils
import unnamed.MspHelper
import unnamed.SharedUtils
import kotlinx.coroutines.delay as awaitRetryDelay
import unnamed.DebugLog.logError
import unnamed.SelrotecHelpers2.Companion.hiResFileFor as provenanceFile
import unnamed.SelrotecHelpers2.Companion.readLongEdge

/**
 * Singleton scope means one instance per app graph, so the caches, lock maps and volatile flags
 * below are shared by every caller.
 */
@Singleton
class BaiduNetdiskService @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val api: BaiduApi,
    internal val authService: BaiduAuthService,
    @Named("BaiduOkHttp") internal val okHttpClient: OkHttpClient
) {

    companion object {
        private const val SANDBOX_REUSE_LIST_TTL_MS = 30_000L
        /**
         * 60 * 60 * 1000 = 3,600,000 ms, one hour.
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
         * 10 * 60 * 1000 = 600,000 ms, ten minutes.
         */
        private const val APAAS_CREATE_COOLDOWN_MS = 10 * 60 * 1000L

        /** 下载链接重试次数与间隔 */
        private const val DLINK_DOWNLOAD_MAX_RETRIES = 2
        private const val DLINK_DOWNLOAD_RETRY_DELAY_MS = 1_000L

        /** errno 为 -6、110、111 时视为授权失效 */
        fun isAuthErrno(errno: Int): Boolean {
            return errno == -6 || errno == 110 || errno == 111
        }
        private const val TAG = "BaiduNetdisk"
        /**
         * Number of attempts in downloadDlinkToFileLocked: three requests, with waits of 1 s and 2
         * s between them.
         */
        const val MAX_DOWNLOAD_RETRIES = 3
        /**
         * Folder that makeApaasSavePath puts new thumbnail products in; the reuse and cleanup code
         * lists the same path.
         */
        private const val APAAS_SANDBOX_DIR = "/apps/Selrotec/.selrotec_apaas_thumb"

        /** The download-error lambda of [downloadDlinkToFileLocked] in static form. */
        @JvmStatic
        fun onDlinkFileLocked(attemptError: Ref.ObjectRef<Any?>, overallError: Ref.ObjectRef<Any?>, onFailure: ((Any?) -> Any?)?, message: String) {
            // Same bookkeeping as recordDownloadError: the latest message goes to attemptError,
            // overallError keeps only the first message ever set, and every message reaches
            // onFailure.
            attemptError.element = message
            if (overallError.element == null) overallError.element = message
            onFailure?.invoke(message)
        }
    }

    /** 文件列表缓存：原始 JSON + 解析后路径列表，TTL 内直接返回避免重复请求 */
    private val fileListCache = mutableMapOf<String, CacheEntry>()
    /**
     * 5 * 60 * 1000 = 300,000 ms; fetchFileList serves an entry whose age is at most this.
     */
    private val cacheTtlMs = 5 * 60 * 1000L

    /**
     * Each map holds one Mutex per key, made on first use by computeIfAbsent, so only callers with
     * the same fsid or target path wait for each other.
     */
    private val apaasCreateLocks = ConcurrentHashMap<Long, Mutex>()
    private val thumbDownloadLocks = ConcurrentHashMap<Long, Mutex>()
    private val dlinkDownloadLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * fsid → wall-clock ms of the last successful task creation; createOrReuseApaasTask writes it
     * and checks it for its cooldown.
     */
    internal val apaasRecentCreateAtMs = ConcurrentHashMap<Long, Long>()
    /**
     * Set once both sandbox folders exist; it lives only in memory, so a new process checks the
     * folders again.
     */
    @Volatile private var apaasSandboxPrepared = false
    /**
     * Lets cleanupApaasSandboxDuplicates return 0 at once while another cleanup is running.
     */
    @Volatile private var sandboxCleanupRunning = false
    /**
     * Filled by the first successful userInfo call in baiduVipType; while it stays null, each call
     * asks the server again.
     */
    @Volatile private var cachedBaiduVipType: Int? = null
    /**
     * Time of the last sandbox listing made by reusableSandboxProductDlink; 0 means no listing yet
     * in this process.
     */
    @Volatile private var lastSandboxReuseListAtMs = 0L

    /**
     * Value holder for one remote entry; md5 is optional and defaults to null.
     */
    data class FileInfo(
        val path: String,
        val fsId: Long,
        val size: Long,
        val isDirectory: Boolean,
        val category: Int,
        val md5: String? = null
    )

    /**
     * Sends one thumbnail-create request and returns the task id. The raw text comes from the
     * success body or the error body; a non-2xx code throws ServerError with the HTTP code as
     * errno. A body Gson can't parse is replaced by an empty response, so it ends in the
     * missing-task_id ServerError, whose errno is the response errno or 0.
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
         * A Retrofit body can be read only once, so the text is kept here for both the log and the
         * exception.
         */
        val raw = response.body()?.string() ?: response.errorBody()?.string().orEmpty()
        Log.d("BaiduNetdisk", "Apaas create raw response fsid=$fsId http=${response.code()} body=${raw.take(1000)}")
        if (!response.isSuccessful) {
            throw BaiduNetdiskException.ServerError(response.code(), raw.ifBlank { null })
        }
        val body = try {
            Gson().fromJson(raw, BaiduApaasThumbCreateResponse::class.java)
        } catch (e: Exception) {
            Log.w("BaiduNetdisk", "Apaas create response parse failed fsid=$fsId body=${raw.take(1000)}", e)
            null
        } ?: BaiduApaasThumbCreateResponse()
        /**
         * A task id made only of whitespace is trimmed to empty and counts as missing.
         */
        val taskId = body.data?.taskId?.trim().orEmpty()
        if (taskId.isNotEmpty()) return taskId
        Log.w(
            "BaiduNetdisk",
            "Apaas create response missing task_id fsid=$fsId errno=${body.errno} errMsg=${body.errMsg} showMsg=${body.showMsg} data=${body.data}"
        )
        throw BaiduNetdiskException.ServerError(
            body.errno ?: 0,
            body.errMsg ?: body.showMsg ?: "Apaas create missing task_id"
        )
    }

    // Polls the thumbnail task until it yields a download link or the deadline passes.
    suspend fun apaasPollUntilResolvedDlink(
        taskId: String,
        token: String,
        timeoutMs: Long = 60000L
    ): String {
        // Each round first waits 1.5 s, then queries with the time left before the deadline as its
        // timeout; a query that runs past it breaks out to the timeout error. With the default 60
        // s this allows at most 40 rounds.
        val deadline = System.currentTimeMillis() + timeoutMs
        var lastStatus: Int? = null
        var attempts = 0
        while (System.currentTimeMillis() < deadline) {
            delay(1500L)
            attempts += 1
            val remaining = (deadline - System.currentTimeMillis()).coerceAtLeast(1L)
            val query = withTimeoutOrNull(remaining) {
                api.apaasQueryThumbnail(
                    url = "https://apaas.baidu.com/apaas/1.0/bas/thumbnail/query",
                    appId = "YOUR_APAAS_APP_ID",
                    accessToken = token,
                    body = BaiduApaasThumbQueryRequest(taskId = taskId)
                )
            } ?: break
            // A non-zero errno stops polling at once instead of waiting for the deadline; a
            // missing errno counts as 0.
            val errno = query.errno ?: 0
            if (errno != 0) {
                throw BaiduNetdiskException.ServerError(
                    errno = errno,
                    errmsg = query.errMsg ?: query.showMsg
                )
            }
            val data = query.data
            val status = data?.status
            lastStatus = status
            // Status 0 is the only status checked for a result; any other status, or no data, just
            // leads to the next round.
            if (data != null && status == 0) {
                // Order of preference for the result: the task's own dlink, then a fresh dlink
                // from filemetas for the produced file's fsid, then a PCS download URL built from
                // its path.
                val dlink = data.dlink?.trim()?.takeIf { it.isNotEmpty() }
                if (!dlink.isNullOrEmpty()) {
                    return dlink
                }
                // Non-positive ids are dropped, so only a real fsid triggers the metadata lookup.
                val fsid = data.fileInfo?.fsId?.toLong()?.takeIf { it > 0L }
                if (fsid != null) {
                    // The lookup is bounded by the same overall deadline, so it can't stretch the
                    // polling time.
                    val resolvedDlink = try {
                        withTimeoutOrNull((deadline - System.currentTimeMillis()).coerceAtLeast(1L)) {
                            fetchImageDetails(listOf(fsid))
                                .firstOrNull()
                                ?.dlink
                                ?.trim()
                                ?.takeIf { it.isNotEmpty() }
                        }
                    } catch (ex: CancellationException) {
                        // Cancellation is rethrown so that caller cancellation still stops the
                        // loop; any other failure is logged and the path fallback is tried.
                        throw ex
                    } catch (ex: Exception) {
                        Log.w(
                            TAG,
                            "Apaas generated filemetas failed fsid=$fsid ex=${ex.javaClass.simpleName} msg=${ex.message}"
                        )
                        null
                    }
                    if (resolvedDlink != null) {
                        return resolvedDlink
                    }
                }
                // The return inside let leaves the whole function, not just the lambda.
                data.fileInfo?.path?.trim()?.takeIf { it.isNotEmpty() }?.let { path ->
                    return makePcsDownloadUrl(path, token)
                }
            }
        }
        // Reached when the deadline passes or a query times out; errno -1, and the message carries
        // the round count and last status, e.g. attempts=12 lastStatus=1.
        throw BaiduNetdiskException.ServerError(
            errno = -1,
            errmsg = "Apaas thumbnail timeout attempts=$attempts lastStatus=${lastStatus ?: "none"}"
        )
    }

    /**
     * Returns the cached VIP type when present; otherwise asks userInfo through withAuthRetry and
     * stores the answer. Any failure other than cancellation gives null and leaves the cache
     * empty.
     */
    suspend fun baiduVipType(): Int? {
        cachedBaiduVipType?.let { return it }
        return try {
            withAuthRetry { api.userInfo(accessToken = it).vipType }
                .also { cachedBaiduVipType = it }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Example: [12, 34] becomes "[12,34]", the JSON-array form the fsids parameters take here.
     */
    private fun buildFsidsString(fsids: List<Long>): String =
        fsids.joinToString(separator = ",", prefix = "[", postfix = "]")

    /**
     * Creates a thumbnail task for fsid under that fsid's mutex. Two callers for one file
     * therefore run one after another, and the second one sees the first one's timestamp and hits
     * the cooldown. Returns a new task id or throws.
     */
    suspend fun createOrReuseApaasTask(fsid: Long, width: Int, height: Int, quality: Int, isOriginalResolution: Boolean, vipType: Int?, token: String): String {
        val lock = apaasCreateLocks.computeIfAbsent(fsid) { Mutex() }
        return lock.withLock {
            // A file that got a task within the last ten minutes is not sent again.
            val cooldownUntilMs = apaasRecentCreateAtMs[fsid]
            // Example: a task was created at t; a call at t + 300,000 ms gives 300,000 < 600,000
            // and throws ServerError(-2); from t + 600,000 on, the create goes ahead.
            if (cooldownUntilMs != null && System.currentTimeMillis() - cooldownUntilMs < 600_000L) {
                throw BaiduNetdiskException.ServerError(-2, "Apaas create cooling down")
            }
            // The save path differs on every call because its name ends in the current time
            // written in base 36.
            val savePath = makeApaasSavePath(fsid, isOriginalResolution, vipType)
            // A create that takes over 30 s throws errno -1 without setting the cooldown stamp, so
            // a retry can create again at once.
            val created = withTimeoutOrNull(30_000L) {
                apaasCreateThumbnail(fsid, width, height, quality, savePath, token)
            } ?: run {
                throw BaiduNetdiskException.ServerError(-1, "Apaas thumbnail create timeout")
            }
            // Stamped only after a task id came back, so failed creates never start a cooldown.
            apaasRecentCreateAtMs[fsid] = System.currentTimeMillis()
            created
        }
    }

    /**
     * Returns true once targetFile holds a complete download. onFailure can be called several
     * times for one download: during each failed attempt and once more with the final message.
     */
    suspend fun downloadDlinkToFile(dlink: String, targetFile: File, onProgress: ((Float) -> Unit)? = null, onFailure: ((String) -> Unit)? = null): Boolean {
        // Downloads to the same target path run one at a time.
        val lockKey = targetFile.absolutePath
        // The lock key is the absolute path, so two downloads can't append to the same partial
        // file at the same time.
        val lock = dlinkDownloadLocks.computeIfAbsent(lockKey) { Mutex() }
        return lock.withLock { downloadDlinkToFileLocked(dlink, targetFile, onProgress, onFailure) }
    }

    private suspend fun downloadDlinkToFileLocked(
        dlink: String,
        targetFile: File,
        onProgress: ((Float) -> Unit)? = null,
        onFailure: ((String) -> Unit)? = null,
    ): Boolean {
        // The token is appended once; every retry reuses this url.
        val url = authService.appendToken(dlink)
        // Holds the error message for the whole download; it is a Ref so that recordDownloadError
        // and the lambda below can write to it.
        val overallError = Ref.ObjectRef<String?>()

        repeat(MAX_DOWNLOAD_RETRIES) { attempt ->
            val resumeFrom = if (targetFile.exists()) targetFile.length() else 0L
            val canResume = resumeFrom > 0L

            val builder = Request.Builder()
                .url(url)
                .header("User-Agent", "pan.baidu.com")
                .header("Referer", "https://pan.baidu.com/")

            if (canResume) {
                builder.header("Range", "bytes=$resumeFrom-")
            }

            val attemptError = Ref.ObjectRef<String?>()
            val recordError: (String) -> Unit = { message ->
                recordDownloadError(attemptError, overallError, onFailure, message)
            }
            // onFailure is passed both directly and, through recordError, as the detailed
            // callback, so an HTTP, empty-body or truncation message reaches it twice. A
            // BaiduNetdiskException from a JSON error body is rethrown out of this loop and ends
            // all attempts.
            val success = downloadResponseToFile(
                builder.get().build(),
                targetFile,
                onProgress,
                onFailure,
                canResume,
                recordError,
            )
            if (success) return true

            // recordDownloadError keeps the first message; this line replaces it with the latest
            // attempt's, so the final onFailure reports the last error seen.
            overallError.element = attemptError.element ?: overallError.element
            // Client errors other than rate limiting are not worth retrying
            if (attemptError.element?.contains("http_4") == true &&
                !attemptError.element.orEmpty().contains("http_429")
            ) {
                onFailure?.invoke(overallError.element ?: attemptError.element.orEmpty())
                return false
            }

            // Waits 1 s after the first failed attempt and 2 s after the second; there is no wait
            // after the last one.
            if (attempt < MAX_DOWNLOAD_RETRIES - 1) {
                delay((attempt + 1) * 1000L)
            }
        }

        // "unknown" appears only when no attempt recorded any message.
        onFailure?.invoke(overallError.element ?: "unknown")
        return false
    }

    /**
     * Puts the newest message in attemptError, keeps the first one ever seen in overallError, and
     * forwards every message to onFailure.
     */
    private fun recordDownloadError(
        attemptError: Ref.ObjectRef<String?>,
        overallError: Ref.ObjectRef<String?>,
        onFailure: ((String) -> Unit)?,
        message: String,
    ) {
        attemptError.element = message
        if (overallError.element == null) {
            overallError.element = message
        }
        onFailure?.invoke(message)
    }

    /**
     * 流式下载响应体到目标文件（支持断点续传）。
     *
     * @param request 带 token 的完整请求
     * @param targetFile 目标文件
     * @param onProgress 进度回调（可选）
     * @param onFailure 错误回调（可选）
     * @param resumeMode 是否追加写入（断点续传模式下为 true）
     * @param onFailureDetailed 详细失败回调（可选）
     * @return 是否下载成功
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun downloadResponseToFile(
        request: Request,
        targetFile: File,
        onProgress: ((Float) -> Unit)? = null,
        onFailure: ((String) -> Unit)? = null,
        resumeMode: Boolean = false,
        onFailureDetailed: ((String) -> Unit)? = null
    ): Boolean = withContext(Dispatchers.IO) {
        // Any exception other than BaiduNetdiskException gives false, and onFailure gets the class
        // name plus the message cut to 200 characters.
        try {
            okHttpClient.newCall(request).execute().use { response ->
                // 服务器不支持续传（返回200而非206）时，删除已有文件重新开始
                if (resumeMode && response.code == 200) {
                    // The delete happens before the sink opens, so the append-mode sink below
                    // starts from an empty file and the full 200 body is not added after stale
                    // bytes.
                    targetFile.delete()
                }

                // Example: a 404 reply ends the attempt with http_404; the caller's 4xx check
                // depends on this http_ prefix.
                if (!response.isSuccessful) {
                    onFailure?.invoke("http_${response.code}")
                    onFailureDetailed?.invoke("http_${response.code}")
                    return@withContext false
                }

                val body = response.body
                if (body == null) {
                    onFailure?.invoke("null_body")
                    onFailureDetailed?.invoke("null_body")
                    return@withContext false
                }

                // contentLength is -1 when the server sends no length, which selects the
                // indeterminate branch below. For a 206 reply it counts only the requested rest,
                // so progress and the truncation check refer to this response's bytes, not the
                // whole file.
                val totalLength = body.contentLength()
                val source = body.source()
                // With a 206 reply in resume mode the new bytes go after the partial file;
                // otherwise the file is rewritten from its start.
                val rawSink = if (resumeMode) targetFile.sink(true) else targetFile.sink()
                val sdir = rawSink
                val sink = sdir.buffer()

                try {
                    // 先 peek 前几字节检测是否为 JSON 错误
                    val isJson = source.peek().use { peek ->
                        peek.request(20) &&
                            peek.readUtf8(peek.buffer.size.coerceAtMost(100L)).trim().startsWith("{\"errno\"")
                    }
                    if (isJson) {
                        // Reads the rest of the error JSON; when it doesn't parse, errno and
                        // errmsg fall back to 0 and "JSON in Body".
                        val body = source.readUtf8()
                        val err = runCatching { Gson().fromJson(body, BaiduFileApiError::class.java) }.getOrNull()
                        // This exception reaches the outer catch, which reports baidu_errno_<n> to
                        // onFailure and throws it again.
                        throw BaiduNetdiskException.ServerError(err?.errno ?: 0, err?.errmsg ?: "JSON in Body")
                    }

                    val buffer = Buffer()
                    var bytesRead: Long
                    var totalBytesRead = 0L
                    var lastLogTime = System.currentTimeMillis()
                    // Starting at -0.01 lets the first chunk pass the 1% threshold even at 0%
                    // progress, so a first report always arrives.
                    var lastDownloadProgress = -0.01f
                    var lastLoggedProgress = -0.01f
                    val progressThreshold = 0.01f  // 1%
                    val logInterval = 1000L  // 每秒最多 log 1 次

                    // Reads up to 16,384 bytes per pass; read returns -1 at the end of the stream,
                    // which ends the loop.
                    while (source.read(buffer, 8192L * 2).also { bytesRead = it } != -1L) {
                        sink.write(buffer, bytesRead)
                        totalBytesRead += bytesRead

                        val now = System.currentTimeMillis()
                        if (totalLength > 0) {
                            val currentProgress = totalBytesRead.toFloat() / totalLength.toFloat()
                            // 进度单调递增 — 用 max 保护
                            val safeProgress = maxOf(currentProgress.coerceIn(0f, 1f), lastDownloadProgress)
                            // A report goes out on a gain of at least one point, after 1 s without
                            // a report, or at the last byte. Example: a 1,000,000-byte file read
                            // in 16,384-byte chunks gains about 0.016 per chunk, so nearly every
                            // chunk reports.
                            if (safeProgress - lastLoggedProgress >= progressThreshold
                                || now - lastLogTime >= logInterval
                                || totalBytesRead >= totalLength
                            ) {
                                val safePct = (safeProgress * 100f).toInt()
                                val rawPct = (currentProgress * 100f).toInt()
                                Log.d("DownloadProgress",
                                    "⬇️ [下载层] 进度=${safePct}% (${totalBytesRead}/$totalLength bytes, " +
                                    "计算进度=${rawPct}%, 安全进度=${safePct}%)")
                                onProgress?.invoke(safeProgress)
                                lastDownloadProgress = safeProgress
                                lastLoggedProgress = safeProgress
                                lastLogTime = now
                            }
                        } else {
                            // 未知文件大小时，按时间间隔上报不确定进度（-1f）
                            if (now - lastLogTime >= logInterval) {
                                onProgress?.invoke(-1f)
                                lastLogTime = now
                            }
                        }
                    }
                    sink.flush()

                    // 校验下载字节数与服务器声明的 Content-Length 一致
                    if (totalLength > 0 && totalBytesRead != totalLength) {
                        // Example: 500,000 of 800,000 bytes gives truncated_500000/800000. The
                        // partial file stays on disk, so the next attempt resumes from its length.
                        onFailure?.invoke("truncated_${totalBytesRead}/${totalLength}")
                        onFailureDetailed?.invoke("truncated_${totalBytesRead}/${totalLength}")
                        return@withContext false
                    }

                    true
                } finally {
                    // Both ends are closed on every path, including the JSON error and the
                    // truncation return.
                    sink.close()
                    source.close()
                }
            }
        } catch (e: Exception) {
            // Baidu errors are not turned into false: rethrowing them leaves the caller's retry
            // loop.
            if (e is BaiduNetdiskException) {
                val errno = (e as? BaiduNetdiskException.ServerError)?.errno ?: 0
                onFailure?.invoke("baidu_errno_$errno")
                throw e
            }
            onFailure?.invoke("${e.javaClass.simpleName}: ${e.message?.take(200) ?: "null"}")
            false
        }
    }

    /**
     * 下载文件到本地目标。
     * 自动附加 token 并流式写入文件。
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    internal suspend fun downloadToFile(
        downloadUrl: String,
        targetFile: File,
        onProgress: ((Float) -> Unit)? = null
    ): Boolean {
        // One attempt only: no Range, no User-Agent or Referer header, and no failure callback, so
        // a failure shows only as false.
        val urlWithToken = authService.appendToken(downloadUrl)
        val request = Request.Builder()
            .url(urlWithToken)
            .build()

        return downloadResponseToFile(request, targetFile, onProgress)
    }


    /**
     * 对百度 OpenAPI path 参数编码，避免中文/特殊字符导致 API 参数错误。
     */
    private fun encodeBaiduPath(path: String): String {
        // Example: "/照片/a b+c.jpg" → "%2F%E7%85%A7%E7%89%87%2Fa%20b%2Bc.jpg". Slashes are encoded
        // as well, a space ends up as %20, and a literal plus is already %2B before the replace
        // runs.
        val encoded =
            try {
                // 使用标准URLEncoder编码，正确处理中文等多字节字符
                // 注意：URLEncoder会将空格编码为+，但百度API可能需要%20，所以需要替换
                URLEncoder.encode(path, "UTF-8")
                    .replace("+", "%20")  // 百度路径中空格应该是%20而不是+
            } catch (e: Exception) {
                // In the fallback the raw path is used with only "+" escaped.
                logError("❌ [ENCODE ERROR] Failed to encode path: ", path, "BaiduNetdisk", e)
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

    /**
     * Same encoding as encodeBaiduPath without the logging; used for the query values of
     * makePcsDownloadUrl. Example: "a b" → "a%20b".
     */
    private fun encodeBaiduQueryValue(value: String): String {
        return try {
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

    /**
     * Creates the app folder and then the sandbox folder, parent first. The flag is set only after
     * both calls succeed, so a thrown error means another try on the next call; concurrent callers
     * may both run it, and the -8 check accepts the second run.
     */
    internal suspend fun ensureApaasThumbSandboxIfNeeded(token: String) {
        if (apaasSandboxPrepared) return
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
        // Pages through the folder 1,000 entries at a time until a page comes back short. Example:
        // 2,350 entries → requests at start 0, 1000 and 2000, and the third returns 350 and stops.
        // A folder of exactly 2,000 entries needs one more request that returns an empty page.
        val allFiles = mutableListOf<BaiduFile>()
        val limit = 1000
        var start = 0

        while (true) {
            val response = api.listFiles(
                accessToken = token,
                dir = encodedPath,
                start = start,
                limit = limit
            )
            // Any non-zero errno is logged and thrown; 20011 first logs the user out through
            // reportAuthLimitAndLogout.
            if (response.errno != 0) {
                Log.w("BaiduNetdisk", "❌ [API ERROR] errno=${response.errno}, errmsg=${response.errmsg}")
                Log.w("BaiduNetdisk", "  Path: $path, Encoded: $encodedPath")
                Log.w("BaiduNetdisk", "  Start: $start, Limit: $limit")
                if (response.errno == 20011) {
                    Log.e("BaiduNetdisk", "⚠️ [20011] Account permission restricted, logging out")
                    authService.reportAuthLimitAndLogout()
                }

                if (response.errno == -9) {
                    Log.e("BaiduNetdisk", "❌ [ERRNO -9] Parameter error - possible path encoding issue")
                    Log.e("BaiduNetdisk", "  Original path: $path")
                    Log.e("BaiduNetdisk", "  Encoded path: $encodedPath")
                    // Any character other than a letter, a digit, "/", ".", "_", "-" or a space
                    // counts as special.
                    val containsSpecialChars = path.any { !it.isLetterOrDigit() && it !in "/._- " }
                    Log.e("BaiduNetdisk", "  Path contains special chars: $containsSpecialChars")
                }

                throw BaiduNetdiskException.ServerError(response.errno, response.errmsg)
            }

            val pageRows = response.list.orEmpty()
            allFiles.addAll(pageRows)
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
        // Returns the meta list on errno 0. 20011 logs out and throws, auth errnos throw so that
        // withAuthRetry can refresh, and only 31142 is retried. The waits are 500, 1000, 2000,
        // 4000, 8000 and 10,000 ms (doubling, capped at 10 s), and the seventh failure throws.
        var retry = 0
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
                    needmedia = if (extra) 1 else null,
                    detail = if (extra) 1 else null
                )
            when (response.errno) {
                // Errno 0 with no list gives an empty list, not an error.
                0 -> return response.list.orEmpty()
                20011 -> {
                    authService.reportAuthLimitAndLogout()
                    throw BaiduNetdiskException.ServerError(response.errno, response.errmsg)
                }
                else -> Unit
            }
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


    // ========== 工具方法 ==========

    internal fun guessMimeType(name: String): String? {
        // The app helper's answer wins; otherwise the lowercased extension after the last dot goes
        // to Android's MimeTypeMap. Examples: "README" → null, "a.JPG" → lookup of "jpg".
        val fromApp = MspHelper.getMimeType(name)
        if (!fromApp.isNullOrBlank()) return fromApp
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
        // Example: fsid 123, not original, n = 1296 →
        // "/apps/Selrotec/.selrotec_apaas_thumb/source_123_100.jpg". With originalResolution, the
        // suffix from sandboxTierSuffix is inserted before the stamp.
        val n = nonceOverride ?: System.currentTimeMillis()
        val name = "source_${fsid}${if (originalResolution) ApaasDimensionPolicy.sandboxTierSuffix(vipType) else ""}_${n.toString(36)}.jpg"
        return "$APAAS_SANDBOX_DIR/$name"
    }



    /**
     * Builds a Baidu PCS file-download URL.
     */
    private fun makePcsDownloadUrl(path: String, token: String): String {
        // Token and path are both query-encoded; example path "/a b.jpg" → "&path=%2Fa%20b.jpg".
        val encodedPath = encodeBaiduQueryValue(path)
        return buildString {
            append("https://pcs.baidu.com/rest/2.0/pcs/file")
            append("?method=download")
            append("&access_token=")
            append(encodeBaiduQueryValue(token))
            append("&path=")
            append(encodedPath)
        }
    }

    /**
     * Parses a sandbox-cache product filename of the form `source_<fsid>_<stamp>.jpg`
     * or `source_<fsid>_<original|2048>_<stamp>.jpg`.
     *
     * @return Triple(fsid, tier[0=plain, 1=original, 2=2048], stamp), or null if the name doesn't match
     */
    private fun parseSandboxProductName(fileName: String): Triple<Long, Int, Long>? {
        if (!fileName.startsWith("source_") || !fileName.endsWith(".jpg")) return null
        val core = fileName.removePrefix("source_").removeSuffix(".jpg")
        // Examples: "source_55_9.jpg" → (55, 0, 9); "source_55_2048_9.jpg" → (55, 2, 9);
        // "source_55_x_9.jpg" → null.
        val parts = core.split("_")
        return when {
            parts.size == 2 -> {
                val fsid = parts[0].toLongOrNull() ?: return null
                Triple(fsid, 0, parts.last().toLongOrNull() ?: return null)
            }
            parts.size == 3 && (parts[1] == "original" || parts[1] == "2048") -> {
                val fsid = parts[0].toLongOrNull() ?: return null
                Triple(fsid, if (parts[1] == "original") 1 else 2, parts.last().toLongOrNull() ?: return null)
            }
            else -> null
        }
    }

    /**
     * Deletes same-(fsid, tier) duplicates in the sandbox thumbnail directory, keeping only
     * the product with the newest stamp. Returns the number of deleted files (0 on failure).
     */
    private suspend fun performSandboxCleanup(now: Long): Int {
        // Listed with ignoreCache so that deletions are judged against the current listing, not a
        // cached one up to five minutes old.
        val cacheDir = "/apps/Selrotec/.selrotec_apaas_thumb"
        var deletedCount = 0
        try {
            val files = fetchFileList(cacheDir, ignoreCache = true)
            // files grouped by (fsid, tier) → list of (BaiduFile, stamp)
            val groups = mutableMapOf<Pair<Long, Int>, MutableList<Pair<BaiduFile, Long>>>()
            for (file in files) {
                if (file.isDirectory) continue
                val parsed = parseSandboxProductName(file.server_filename) ?: continue
                groups.getOrPut(parsed.first to parsed.second) { mutableListOf() }
                    .add(file to parsed.third)
            }

            val deleteTargets = mutableListOf<Pair<BaiduFile, String>>() // (file, path)
            // Groups of one are left alone; in larger groups every entry except the one with the
            // largest stamp is deleted. Example: stamps 3, 7 and 5 for one (fsid, tier) → 3 and 5
            // are deleted. On a tie for the largest stamp, maxByOrNull keeps the first one and the
            // other is deleted.
            for ((_, list) in groups) {
                if (list.size <= 1) continue
                val newest = list.maxByOrNull { it.second } ?: continue
                for (entry in list) {
                    // !== compares identity, so two pairs that are equal in value but come from
                    // different entries are still told apart.
                    if (entry !== newest) {
                        deleteTargets.add(entry.first to entry.first.path)
                    }
                }
            }

            // The timestamp is written even when there is nothing to delete, so the hourly limit
            // still applies.
            if (deleteTargets.isEmpty()) {
                stampSandboxCleanup(now)
                Log.d(
                    TAG,
                    "sandbox cleanup scanned=${files.size} groups=${groups.size} duplicates=0",
                )
                return 0
            }

            // Batch delete in chunks of 50 paths
            val deletedPaths = mutableSetOf<String>()
            // Each chunk is sent as a JSON array of up to 50 paths; a chunk that fails is only
            // logged and the loop goes on. Example: 120 targets → chunks of 50, 50 and 20.
            for (batch in deleteTargets.chunked(50)) {
                try {
                    val resp = withAuthRetry { token ->
                        api.deleteFiles(
                            accessToken = token,
                            filelist = Gson().toJson(batch.map { it.second }),
                        )
                    }
                    if (resp.errno == 0) {
                        deletedCount += batch.size
                        deletedPaths.addAll(batch.map { it.second })
                    } else {
                        Log.w(TAG, "sandbox cleanup delete errno=${resp.errno} errmsg=${resp.errmsg} chunk=${batch.size}")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "sandbox cleanup delete failed chunk=${batch.size}: ${e.message}")
                }
            }

            // The cached listing of the sandbox folder is dropped only when something was really
            // deleted.
            if (deletedPaths.isNotEmpty()) fileListCache.remove(cacheDir)
            // Stamped even when some chunks failed, so their files wait for the next run an hour
            // later.
            stampSandboxCleanup(now)
            Log.d(
                TAG,
                "sandbox cleanup scanned=${files.size} groups=${groups.size} duplicates=${deleteTargets.size} deleted=$deletedCount",
            )
            return deletedCount
        } catch (e: Exception) {
            // A listing failure ends here without a stamp, so the next call that isn't forced can
            // try again at once.
            DebugLog.logWarning("sandbox cleanup failed: ", e.message, TAG)
        }
        return 0
    }

    /**
     * Among same-(fsid, tier) products, return the one encoding the newest stamp.
     */
    private fun pickSandboxProduct(files: List<BaiduFile>, fsid: Long, tier: Int): BaiduFile? {
        // Uses the (tier, stamp) pair from sandboxProductName. The strict > keeps the first of
        // equal stamps, and the start value -1 lets a stamp of 0 win.
        var best: BaiduFile? = null
        var bestTs = -1L
        for (file in files) {
            if (file.isDirectory) continue
            val parsed = sandboxProductName(file.server_filename, fsid) ?: continue
            if (parsed.first != tier) continue
            if (parsed.second > bestTs) {
                bestTs = parsed.second
                best = file
            }
        }
        return best
    }

    /**
     * Moves a non-empty temp file onto [targetFile]. An existing target and its .hi-res
     * sibling are deleted first; if renaming fails, falls back to copy-then-delete.
     */
    internal fun promoteTempToTarget(tempFile: File, targetFile: File): Boolean {
        if (!tempFile.exists() || tempFile.length() <= 0L) return false
        if (targetFile.exists()) {
            // Clear the stale .hi-res sibling before replacing the target.
            File(targetFile.parentFile, DrawableFactory.appendSuffix(targetFile.name, ".hi-res")).delete()
            targetFile.delete()
        }
        // renameTo can fail, for example across file systems; copyTo with overwrite=false then
        // writes the target, which was deleted above when it existed.
        if (!tempFile.renameTo(targetFile)) {
            // Fallback: copy + delete.
            return try {
                tempFile.copyTo(targetFile, overwrite = false)
                tempFile.delete()
                // The fallback succeeds only when the target exists and is non-empty.
                targetFile.exists() && targetFile.length() > 0L
            } catch (_: Exception) { false }
        }
        return true
    }

    /**
     * Resolves output dimensions via [ApaasDimensionPolicy.resolve], fetching the VIP type
     * when [vipTypeOverride] is not given.
     *
     * @return Triple(width, height, vipType)
     */
    internal suspend fun resolveApaasDimensions(
        width: Int?,
        height: Int?,
        maxDim: Int,
        vipTypeOverride: Int? = null,
    ): Triple<Int, Int, Int> {
        // The override comes first, then the cached or fetched VIP type, and 0 when both are null;
        // the type actually used is returned with the sizes.
        val vt = vipTypeOverride ?: baiduVipType() ?: 0
        val (w, h) = ApaasDimensionPolicy.resolve(width, height, maxDim, vt)
        return Triple(w, h, vt)
    }



    /**
     * 沙箱缩略图复用。先用 [fetchFileList] 的缓存列表；缓存列表无候选且距上次列目录超过 30 秒时，
     * 才以 ignoreCache 重新拉取。候选按优先级逐个取 dlink，校验不通过则换下一个；
     * 全部不可用或出错时返回 null。
     */

    internal suspend fun reusableSandboxProductDlink(
        fsid: Long,
        sourceLongEdge: Int? = null,
        vipTypeOverride: Int? = null,
    ): String? {
        val dir = "/apps/Selrotec/.selrotec_apaas_thumb"
        // The VIP type selects the preferred tier: 1 (original) for SVIP and 2 (2048) otherwise,
        // which sandboxReuseCandidates uses for its order.
        val vipType = vipTypeOverride ?: baiduVipType()
        val isSvip = ApaasDimensionPolicy.isSvip(vipType)
        try {
            val cached = fetchFileList(dir)
            // 缓存列表无候选时，距上次列目录超过 30 秒才强制刷新。
            val allFiles = if (sandboxReuseCandidates(cached, fsid, isSvip, sourceLongEdge).isNotEmpty()) {
                cached
            } else {
                // Example: last listing at t; at t + 20,000 ms the cached list is kept, at t +
                // 40,000 the folder is listed again. A value of 0 means no listing yet, which
                // always lists again.
                val recentListFetch = lastSandboxReuseListAtMs != 0L &&
                    System.currentTimeMillis() - lastSandboxReuseListAtMs <= 30_000L
                if (recentListFetch) {
                    cached
                } else {
                    fetchFileList(dir, ignoreCache = true)
                }
            }.also { lastSandboxReuseListAtMs = System.currentTimeMillis() }
            val candidates = sandboxReuseCandidates(allFiles, fsid, isSvip, sourceLongEdge)
            for ((file, mustCheckSize) in candidates) {
                // Asks for extra metadata without thumbnails; a candidate with no meta is skipped.
                val meta = fetchImageDetails(listOf(file.fs_id), true, false)
                    .firstOrNull() ?: continue
                if (mustCheckSize && meta.size > 2_097_152L) {
                    continue // 体积超过 2 MiB，换下一候选
                }
                val dlink = meta.dlink?.trim().orEmpty()
                if (dlink.isNotEmpty()) {
                    Log.d(
                        "BaiduNetdisk",
                        "sandbox reuse hit fsid=$fsid file=${file.server_filename} " +
                            "longEdge=${maxOf(meta.width ?: 0, meta.height ?: 0)} mustCheckSize=$mustCheckSize",
                    )
                    return dlink
                }
            }
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("BaiduNetdisk", "sandbox reuse list failed fsid=$fsid: ${e.message}")
            return null
        }
    }

    /** 把链接里的 size= 段换成指定值，无该段时原样返回。 */

    private fun rewriteThumbSize(dlink: String, size: String): String {
        // Example: "a?size=c10_u20&q=9" with "300" → "a?size=300&q=9"; when no & follows,
        // everything after size= is replaced.
        val key = "size="
        val idx = dlink.indexOf(key)
        if (idx < 0) return dlink
        val prefix = dlink.substring(0, idx)
        val rest = dlink.substring(idx + key.length)
        val amp = rest.indexOf('&')
        return prefix + key + size + if (amp >= 0) rest.substring(amp) else ""
    }

    /**
     * 沙箱产物文件名解析：source_<fsid>_original_<n>.jpg 为 (1, n)，source_<fsid>_2048_<n>.jpg 为 (2, n)，
     * source_<fsid>_<n>.jpg 为 (0, n)；不匹配时返回 null。
     */

    private fun sandboxProductName(fileName: String, fsid: Long): Pair<Int, Long>? {
        // contains rather than startsWith, so a name with text before "source_<fsid>_" still
        // matches. The kind checks run in order, so "_original_" wins over "_2048_". Examples for
        // fsid 7: "source_7_2048_15.jpg" → (2, 15); "source_77_1.jpg" → null because it lacks
        // "source_7_".
        val base = "source_$fsid"
        if (!fileName.contains("${base}_") || !fileName.endsWith(".jpg")) return null
        val tail = fileName.substringAfter(base).substringBefore(".jpg")
        val (kind, value) = when {
            tail.contains("_original_") -> 1 to tail.substringAfter("_original_")
            tail.contains("_2048_") -> 2 to tail.substringAfter("_2048_")
            tail.contains("_") -> 0 to tail.substringAfter("_")
            else -> return null
        }
        return value.toLongOrNull()?.let { kind to it }
    }

    /** 复用候选优先级：先首选代际（SVIP 为原档，非 SVIP 为 2048），再其余代际，同组内数值大者优先；非 2048 代际需校验体积。 */

    private fun sandboxReuseCandidates(
        files: List<BaiduFile>,
        fsid: Long,
        isSvip: Boolean,
        sourceLongEdge: Int?,
    ): List<Pair<BaiduFile, Boolean>> {
        val parsed = files
            .filterNot { it.isDirectory }
            .mapNotNull { f -> sandboxProductName(f.server_filename, fsid)?.let { Triple(f, it.first, it.second) } }
        // SVIP 时，仅当源长边不超过非 SVIP 上限才保留非首选代际的产物。
        val maxLongEdge = ApaasDimensionPolicy.nonSvipMaxLongEdge
        // When the source long edge is unknown this is false, so an SVIP caller without a size
        // keeps only tier-1 products.
        val shortOriginalSlot = sourceLongEdge != null && sourceLongEdge <= maxLongEdge
        val primaryKind = if (isSvip) 1 else 2
        return parsed
            .filter { (_, kind, _) ->
                when {
                    kind == primaryKind -> true
                    isSvip && !shortOriginalSlot -> false
                    else -> true
                }
            }
            .sortedWith(compareBy({ if (it.second == primaryKind) 0 else 1 }, { -it.third }))
            .map { (f, kind, _) -> f to (kind != 2) } // 非 2048 代际需校验体积
    }

    /**
     * Only Unauthorized or a ServerError with an auth errno leads to a refresh; every other
     * failure goes to the caller unchanged.
     */
    private fun shouldRetryAfterAuthError(error: Exception): Boolean {
        return when (error) {
            is BaiduAuthException.Unauthorized -> true
            is BaiduNetdiskException.ServerError -> isTokenInvalid(error.errno)
            else -> false
        }
    }

    /**
     * 判断本地已有的 apaas 缩略图能否直接复用：先按实际长边交给 [ApaasDimensionPolicy] 判定；
     * 无定论时，若 provenance 未记录 capLongEdge、来源为 apaas 且长边不小于 2048，也复用。
     */

    internal fun shouldReuseExistingApaasThumbnail(
        existingMedia: File,
        sourceWidth: Int?,
        sourceHeight: Int?,
        maxDimension: Int,
        expectedVipType: Int?,
    ): Boolean {
        if (!existingMedia.exists() || existingMedia.length() <= 0L || !isActuallyImage(existingMedia)) return false
        val actualLongEdge = readLongEdge(existingMedia)
        // A non-null answer from the policy is final; only null moves on to the provenance check.
        ApaasDimensionPolicy.isProductLongEdgeAcceptable(
            actualLongEdge,
            sourceWidth,
            sourceHeight,
            maxDimension,
            expectedVipType,
        )?.let { return it }
        val provenance = provenanceFile(existingMedia)
        val provenanceJson = if (provenance.exists()) {
            try {
                JSONObject(provenance.readText())
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        // A missing key or an unreadable file gives null. A key that isn't a number reads as 0
        // through optInt, and the next check treats 0 like a missing key.
        val capLongEdge = if (provenanceJson == null || !provenanceJson.has("capLongEdge")) {
            null
        } else {
            provenanceJson.optInt("capLongEdge")
        }
        // 未记录 capLongEdge 时，按来源与实际长边判定。
        if ((capLongEdge == null || capLongEdge == 0) && provenanceFile(existingMedia).exists()) {
            val sourceProvenance = provenanceFile(existingMedia)
            val sourceJson = if (sourceProvenance.exists()) {
                try {
                    JSONObject(sourceProvenance.readText())
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            val fromApaas = sourceJson != null && sourceJson.optString("source") == "apaas"
            if (fromApaas && (actualLongEdge ?: 0) >= 2048) {
                return true
            }
        }
        return false
    }

    /** 按给定宽高生成缩略图尺寸串：沿用链接里 size= 值的形状替换前两个数字，无法解析时用默认形状。 */

    private fun sizeShapeOf(baseUrl: String, sourceWidth: Int, sourceHeight: Int): String {
        // Example: "…size=c10_u20&x" with 300×400 → "c300_u400". The second number is replaced
        // first, so the first number's range is still valid for the second replace.
        val idx = baseUrl.indexOf("size=")
        if (idx < 0) return HashUtils.shapeTag(sourceWidth, sourceHeight, "c", "_u")
        val value = baseUrl.substring(idx + 5).substringBefore('&')
        val nums = Regex("\\d+").findAll(value).toList()
        if (nums.size < 2) return HashUtils.shapeTag(sourceWidth, sourceHeight, "c", "_u")
        return value.replaceRange(nums[1].range, sourceHeight.toString())
            .replaceRange(nums[0].range, sourceWidth.toString())
    }

    /**
     * Writes the time that cleanupApaasSandboxDuplicates compares against, in the same preferences
     * file and key; apply() writes it to disk asynchronously.
     */
    private fun stampSandboxCleanup(atMs: Long) {
        appContext.getSharedPreferences("selrotec_support_tools", Context.MODE_PRIVATE)
            .edit()
            .putLong("sandbox_last_cleanup_at_ms", atMs)
            .apply()
    }

    /**
     * Examples: "  " → "empty", "x?w=1" → "nosize", "x?size=c1_u2&q=3" → "c1_u2".
     */
    internal fun thumbSizeLabel(thumbUrl: String): String {
        val trimmed = thumbUrl.trim()
        if (trimmed.isEmpty()) return "empty"

        val sizeIndex = trimmed.indexOf("size=")
        if (sizeIndex < 0) return "nosize"

        return trimmed.substring(sizeIndex + "size=".length).substringBefore('&')
    }


    /**
     * Runs block at most twice; the second run uses a token from forceRefreshAccessToken, and its
     * failure is not caught. Cancellation is not an auth error, so it is thrown on unchanged.
     */
    internal suspend fun <T> withAuthRetry(block: suspend (String) -> T): T {
        val token = authService.ensureValidAccessToken()
        return try {
            block(token)
        } catch (ex: Exception) {
            if (!shouldRetryAfterAuthError(ex)) throw ex
            Log.i("BaiduNetdisk", "retry_after_refresh reason=${ex.message}")
            val refreshed = authService.forceRefreshAccessToken()
            block(refreshed)
        }
    }

    /**
     * The cache key is the unencoded path. An entry is stored with the time the request started,
     * and a failed request leaves the old entry in place.
     */
    suspend fun fetchFileList(path: String, ignoreCache: Boolean = false): List<BaiduFile> {
        val nowMs = System.currentTimeMillis()
        if (!ignoreCache) {
            val cached = fileListCache[path]
            // Example: stored at t, read at t + 300,000 → still served (≤); at t + 300,001 it is
            // fetched again.
            if (cached != null && nowMs - cached.timestampMs <= cacheTtlMs) {
                Log.d("BaiduNetdisk", "fetchFileList cache hit path=$path count=${cached.files.size}")
                return cached.files
            }
        }
        val encodedPath = encodeBaiduPath(path)
        Log.d("BaiduNetdisk", "fetchFileList start path=$path ignoreCache=$ignoreCache")
        val result = withAuthRetry { token ->
            fetchFileListPages(path, encodedPath, token)
        }
        fileListCache[path] = CacheEntry(result, nowMs)
        Log.d("BaiduNetdisk", "fetchFileList success path=$path count=${result.size}")
        return result
    }

    /**
     * Returns the number of files deleted, or 0 when the call is skipped; force skips only the
     * hourly check, not the running check.
     */
    suspend fun cleanupApaasSandboxDuplicates(force: Boolean = false): Int {
        if (sandboxCleanupRunning) return 0
        val now = System.currentTimeMillis()
        if (!force) {
            val prefs = appContext.getSharedPreferences("selrotec_support_tools", Context.MODE_PRIVATE)
            val last = prefs.getLong("sandbox_last_cleanup_at_ms", 0L)
            // maxOf one hour and 10 s is one hour, 3,600,000 ms. Example: last cleanup at t and a
            // call at t + 1,800,000 → skipped; a stored 0 (never run) always goes ahead.
            val intervalMs = maxOf(60 * 60 * 1000L, 10 * 1000L)
            if (last > 0L && now - last < intervalMs) return 0
        }

        sandboxCleanupRunning = true
        return try {
            performSandboxCleanup(now)
        } finally {
            // Cleared in finally, so an exception can't leave later cleanups blocked.
            sandboxCleanupRunning = false
        }
    }


    /**
     * Removes the stored task records; runCatching swallows any failure.
     */
    fun clearApaasTaskRecords() {
        runCatching {
            val prefs = appContext.getSharedPreferences("selrotec_baidu_apaas_prewarm", Context.MODE_PRIVATE)
            prefs.edit().remove("apaas_prewarm_records_v1").apply()
        }
    }

    /**
     * Runs on Dispatchers.IO and returns what ApaasThumbnailDownload.run() returns, passing this
     * service in so the download can use its helpers.
     */
    suspend fun downloadApaasThumbnailToInternalStorage(
        context: Context,
        fsid: Long,
        sourceWidth: Int?,
        sourceHeight: Int?,
        maxDimension: Int,
        quality: Int = 100,
        preferOriginal: Boolean = false,
        onProgress: (Float) -> Unit,
    ): File? = withContext(Dispatchers.IO) {
        // A request that does not prefer the original is a display preview.
        ApaasThumbnailDownload(maxDimension, fsid, context, !preferOriginal, this@BaiduNetdiskService, sourceWidth, sourceHeight, onProgress, quality).run()
    }

    /**
     * Switches to Dispatchers.IO and delegates to saveDlinkToMediaStore with the same arguments.
     */
    suspend fun downloadDlinkToMediaStore(
        context: Context,
        dlink: String,
        displayName: String,
        onProgress: (Float) -> Unit,
    ): Uri = withContext(Dispatchers.IO) {
        saveDlinkToMediaStore(context = context, dlink = dlink, displayName = displayName, onProgress = onProgress)
    }

    /**
     * Switches to Dispatchers.IO; a null result comes from saveDlinkToTemporaryFile.
     */
    suspend fun downloadDlinkToTemporaryFile(dlink: String): File? = withContext(Dispatchers.IO) {
        saveDlinkToTemporaryFile(dlink)
    }

    suspend fun downloadHighResImage(
        context: Context,
        fsid: Long,
        thumbUrls: List<String>,
        dlink: String?,
        authoritativeSourceShortEdge: Int?,
        sourceWidth: Int?,
        sourceHeight: Int?,
        onProgress: (Float) -> Unit,
    ): File? = withContext(Dispatchers.IO) {
        fetchHighResImageFile(
            context = context,
            fsid = fsid,
            thumbUrls = thumbUrls,
            dlink = dlink,
            authoritativeSourceShortEdge = authoritativeSourceShortEdge,
            sourceWidth = sourceWidth,
            sourceHeight = sourceHeight,
            onProgress = onProgress,
        )
    }

    suspend fun downloadSourceFileToInternalStorage(
        context: Context,
        fsid: Long,
        extension: String,
        onProgress: (Float) -> Unit,
    ): File? = withContext(Dispatchers.IO) {
        copySourceFileToInternalStorage(context, fsid, extension, onProgress)
    }

    /**
     * Serialized per fsid through thumbDownloadLocks, so a second call for the same fsid waits
     * until the first one finishes.
     */
    suspend fun downloadThumbnailToInternalStorage(
        context: Context,
        fsid: Long,
        dlink: String?,
        thumbUrls: List<String>,
        sourceFileName: String?,
    ): File? = thumbDownloadLocks.computeIfAbsent(fsid) { Mutex() }.withLock {
        downloadThumbnailToInternalStorageLocked(
            context = context,
            fsid = fsid,
            dlink = dlink,
            thumbUrls = thumbUrls,
            sourceFileName = sourceFileName,
        )
    }



    /**
     * Shape that Gson fills from an error JSON body found in a download; errmsg may be absent.
     */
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
        extra: Boolean = false,
        requestThumbs: Boolean = true
    ): List<BaiduFileMeta> {
        /**
         * An empty list makes no request.
         */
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
        // Locks on the map object while clearing it.
        synchronized(fileListCache) {
            fileListCache.clear()
        }
    }

    /**
     * 由 url3 推导竖屏缩放 URL：仅当源图为竖图时，将 size 段改为 c{px}_u{px}，
     * 保持其他参数不变。
     */
    fun resolveUrl3ForPortrait(url3: String, sourceWidth: Int?, sourceHeight: Int?): String {
        // Only portrait sources (both sides positive, height > width) are changed. Example:
        // "a?size=c100_u200&q=1" with 600×900 → "a?size=c580_u850&q=1"; a 900×600 source returns
        // the URL unchanged.
        val w = sourceWidth ?: 0
        val h = sourceHeight ?: 0
        if (w <= 0 || h <= 0 || h <= w) return url3
        val idx0 = url3.indexOf("size=")
        if (idx0 < 0) return url3
        val start = idx0 + "size=".length
        val rest = url3.substring(start)
        val amp = rest.indexOf('&')
        val tail = if (amp >= 0) rest.substring(amp + 1) else ""
        val size2Px = 850
        val size1Px = 580
        return url3.substring(0, idx0) + "size=c${size1Px}_u${size2Px}" + (if (tail.isNotEmpty()) "&$tail" else "")
    }

    // ------------------------------------------------------------
    // 保存到 MediaStore（在 IO 线程执行）
    // ------------------------------------------------------------
    suspend fun saveLocalFileToMediaStore(context: Context, localFile: File, displayName: String): Uri {
        // Moves the blocking copy onto Dispatchers.IO; exceptions from the block reach the caller.
        return withContext(Dispatchers.IO) {
            saveLocalFileToMediaStoreBlock(localFile, this@BaiduNetdiskService, displayName, context)
        }
    }

    /**
     * Downloads the source file of [fsid] through its dlink into filesDir as
     * baidu_<fsid>_source.<extension>; a non-empty earlier copy is reused.
     */
    private suspend fun copySourceFileToInternalStorage(context: Context, fsid: Long, extension: String, onProgress: (Float) -> Unit): File? {
        val target = File(context.filesDir, "baidu_${fsid}_source.${extension.lowercase()}")
        if (target.exists() && target.length() > 0L) return target
        val dlink = fetchImageDetails(listOf(fsid), requestThumbs = false).firstOrNull()?.dlink?.trim()
        if (dlink.isNullOrEmpty()) return null
        // The download goes to a .tmp file next to the target and is moved into place only when
        // complete; finally removes any leftover temp, partial ones included, so a later call
        // starts from zero instead of resuming.
        val temp = File(target.parentFile, target.name + ".tmp")
        return try {
            // downloadDlinkToFile locks on the temp file's path and retries by itself; the target
            // is replaced only after a full download.
            if (downloadDlinkToFile(dlink, temp, onProgress) && promoteTempToTarget(temp, target)) target else null
        } finally {
            if (temp.exists()) temp.delete()
        }
    }

    /**
     * Raw filemetas answer for [fsid] with its dlink, [extraParams] added to the query. The three
     * flags change nothing in this request.
     */
    internal suspend fun getApiDownloadLink(
        token: String,
        fsid: Long,
        useProductType: Boolean,
        clearCache: Boolean,
        extraParams: Map<String, String>,
        forceUnplayableFallback: Boolean,
    ): String = withContext(Dispatchers.IO) {
        // addQueryParameter encodes each value; extraParams are added after the fixed parameters.
        val url = "https://pan.baidu.com/rest/2.0/xpan/multimedia".toHttpUrl().newBuilder()
            .addQueryParameter("method", "filemetas")
            .addQueryParameter("access_token", token)
            .addQueryParameter("fsids", buildFsidsString(listOf(fsid)))
            .addQueryParameter("dlink", "1")
            .apply { extraParams.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        // A non-2xx code throws HttpError; a 2xx answer is returned as raw text even when its JSON
        // carries a non-zero errno.
        okHttpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (!response.isSuccessful) throw BaiduNetdiskException.HttpError(response.code)
            response.body?.string().orEmpty()
        }
    }
}

/**
 * Copies [localFile] into MediaStore under Pictures/Selrotec; the row is removed again when the
 * copy fails.
 */
private fun saveLocalFileToMediaStoreBlock(localFile: File, service: BaiduNetdiskService, displayName: String, context: Context): Uri {
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        // The MIME type comes from the display name, e.g. "p.png" → the lookup for "png"; when no
        // type is found, image/jpeg is used.
        put(MediaStore.MediaColumns.MIME_TYPE, service.guessMimeType(displayName) ?: "image/jpeg")
        // RELATIVE_PATH exists from Android 10 (Q) on; older versions insert the row without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Selrotec")
    }
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        ?: throw BaiduNetdiskException.MediaStoreInsertFailed
    try {
        (resolver.openOutputStream(uri) ?: throw BaiduNetdiskException.MediaStoreWriteFailed).use { out ->
            localFile.inputStream().use { it.copyTo(out) }
        }
    } catch (e: Exception) {
        // The half-written row is deleted before the error is thrown again, so a failed copy
        // leaves no empty image entry.
        resolver.delete(uri, null, null)
        throw e
    }
    return uri
}
