package com.selrotec.data.remote.baidu

import android.content.Context
import android.net.Uri
import android.util.Log
import com.selrotec.data.remote.auth.BaiduAuthService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class BaiduNetdiskService @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val authService: BaiduAuthService,
) {
    private val cacheTtlMs: Long
    private val fileListCache = mutableMapOf<String, CacheEntry>()

    // One lock per fsid so concurrent thumbnail requests for the same file are serialized.
    private val thumbDownloadLocks = ConcurrentHashMap<Long, Mutex>()

    /**
     * Runs the block with the current token and, if the failure counts as an auth error, refreshes
     * once and runs it again. A failure on the second attempt propagates.
     */
    private suspend fun <T> withAuthRetry(block: suspend (String) -> T): T {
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

    suspend fun fetchFileList(path: String, ignoreCache: Boolean): List<BaiduFile> {
        val nowMs = System.currentTimeMillis()
        if (!ignoreCache) {
            val cached = fileListCache[path]
            // An entry still counts as fresh when its age equals cacheTtlMs exactly.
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
        // The timestamp is taken before the network call, so the TTL counts from when the request
        // started.
        fileListCache[path] = CacheEntry(result, nowMs)
        Log.d("BaiduNetdisk", "fetchFileList success path=$path count=${result.size}")
        return result
    }

    suspend fun cleanupApaasSandboxDuplicates(force: Boolean): Int {
        // Returns 0 without cleaning while another cleanup is in progress.
        if (sandboxCleanupRunning) return 0
        val now = System.currentTimeMillis()
        if (!force) {
            val prefs = appContext.getSharedPreferences("selrotec_support_tools", Context.MODE_PRIVATE)
            val last = prefs.getLong("sandbox_last_cleanup_at_ms", 0L)
            // Both operands are constants, so the interval is always one hour (3,600,000 ms).
            val intervalMs = maxOf(60 * 60 * 1000L, 10 * 1000L)
            // A stored value of 0 means no cleanup has been recorded, so the cleanup runs.
            if (last > 0L && now - last < intervalMs) return 0
        }

        sandboxCleanupRunning = true
        // The flag is reset in finally so a failed cleanup does not block later runs.
        return try {
            performSandboxCleanup(now)
        } finally {
            sandboxCleanupRunning = false
        }
    }

    /**
     * Volatile so a flag change made on one thread is seen by callers on other threads.
     */
    @Volatile private var sandboxCleanupRunning: Boolean = false

    fun clearApaasTaskRecords() {
        // Failures are swallowed, so clearing the records never throws to the caller.
        runCatching {
            val prefs = appContext.getSharedPreferences("selrotec_baidu_apaas_prewarm", Context.MODE_PRIVATE)
            prefs.edit().remove("apaas_prewarm_records_v1").apply()
        }
    }

    suspend fun downloadApaasThumbnailToInternalStorage(
        context: Context,
        fsid: Long,
        sourceWidth: Int?,
        sourceHeight: Int?,
        maxDimension: Int,
        quality: Int,
        displayPreview: Boolean,
        onProgress: (Float) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        val dsTarget = fetchDownloadTarget(context, fsid)
        val bytes = runCatching {
            // Maps download progress 0..100 onto 0.08..1.0, so 50 reports (8 + 46) / 100 = 0.54.
            downloadApaasThumbnailBytesWithRequestStrategies(
                dsTarget = dsTarget,
                sourceWidth = sourceWidth,
                sourceHeight = sourceHeight,
                maxDimension = maxDimension,
                quality = quality,
                displayPreview = displayPreview,
            ) { pct -> onProgress((8 + pct * 92) / 100f) }
        }.getOrElse { error ->
            if (!isHttp403(error)) throw error
            // Only an HTTP 403 with at least one URL gets the fallback; every other error is
            // rethrown unchanged.
            if (dsTarget.urls.isEmpty()) throw error
            // The fallback reorders the URLs and clears the target size before retrying once.
            val fallbackTarget = dsTarget.copy(
                urls = orderUrlsByDsRules(dsTarget.urls),
                selectedFormatFs = dsTarget.selectedFormatFs,
                targetWidth = null,
                targetHeight = null,
            )
            downloadApaasThumbnailBytesWithRequestStrategies(
                dsTarget = fallbackTarget,
                sourceWidth = sourceWidth,
                sourceHeight = sourceHeight,
                maxDimension = maxDimension,
                quality = quality,
                displayPreview = displayPreview,
            ) { pct -> onProgress((8 + pct * 92) / 100f) }
        }

        // The timestamp in the name gives each call its own file, even for the same fsid.
        val outFile = File(context.cacheDir, "slideshow_preview_${fsid}_${System.currentTimeMillis()}.jpg")
        outFile.outputStream().use { output ->
            output.write(bytes)
            output.flush()
        }
        onProgress(1f)
        outFile
    }

    suspend fun downloadDlinkToMediaStore(
        context: Context,
        dlink: String,
        displayName: String,
        onProgress: (Float) -> Unit,
    ): Uri = withContext(Dispatchers.IO) {
        saveDlinkToMediaStore(context, dlink, displayName, onProgress)
    }

    suspend fun downloadDlinkToTemporaryFile(dlink: String): File = withContext(Dispatchers.IO) {
        saveDlinkToTemporaryFile(dlink)
    }

    suspend fun downloadHighResImage(
        context: Context,
        fsid: Long,
        thumbUrls: List<String>,
        dlink: String,
        authoritativeSourceShortEdge: Int?,
        sourceWidth: Int?,
        sourceHeight: Int?,
        onProgress: (Float) -> Unit,
    ): File = withContext(Dispatchers.IO) {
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
    ): File = withContext(Dispatchers.IO) {
        copySourceFileToInternalStorage(context, fsid, extension, onProgress)
    }

    /**
     * Requests for different fsids run in parallel, while requests for one fsid wait their turn.
     */
    suspend fun downloadThumbnailToInternalStorage(
        context: Context,
        fsid: Long,
        dlink: String,
        thumbUrls: List<String>,
        sourceFileName: String,
    ): File = thumbDownloadLocks.computeIfAbsent(fsid) { Mutex() }.withLock {
        downloadThumbnailToInternalStorageLocked(
            context,
            fsid,
            dlink,
            thumbUrls,
            sourceFileName,
        )
    }

}
