package com.selrotec.data.remote.baidu

import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class BaiduNetdiskService @Inject constructor(
    private val api: BaiduApi
) {
    private val apaasCreateLocks = ConcurrentHashMap<Long, Mutex>()
    private val dlinkDownloadLocks = ConcurrentHashMap<String, Mutex>()
    private val apaasRecentCreateAtMs = ConcurrentHashMap<Long, Long>()

    @Volatile
    private var cachedBaiduVipType: Int? = null

    suspend fun baiduVipType(): Int? {
        // Only a non-null result is cached. A failed lookup yields null and is retried on the next
        // call.
        cachedBaiduVipType?.let { return it }
        return try {
            withAuthRetry { api.userInfo(bdstoken = it).vipType }
                .also { cachedBaiduVipType = it }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine stops instead of getting null.
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * For example, listOf(1, 22) gives "[1,22]".
     */
    private fun buildFsidsString(fsids: List<Long>): String =
        fsids.joinToString(separator = ",", prefix = "[", postfix = "]")

    suspend fun createOrReuseApaasTask(fsid: Long, width: Int, height: Int, quality: Int, isOriginalResolution: Boolean, vipType: Int?, token: String): String {
        // There is one lock per fsid, so different files can create tasks in parallel.
        val lock = apaasCreateLocks.computeIfAbsent(fsid) { Mutex() }
        return lock.withLock {
            // A file that got a task within the last ten minutes is not sent again.
            val cooldownUntilMs = apaasRecentCreateAtMs[fsid]
            if (cooldownUntilMs != null && System.currentTimeMillis() - cooldownUntilMs < 600_000L) {
                throw BaiduNetdiskException.ServerError(-2, "Apaas create cooling down")
            }
            val savePath = makeApaasSavePath(fsid, isOriginalResolution, vipType)
            val created = withTimeoutOrNull(30_000L) {
                apaasCreateThumbnail(fsid, width, height, quality, savePath, token)
            } ?: run {
                throw BaiduNetdiskException.ServerError(-1, "Apaas thumbnail create timeout")
            }
            // Only a successful create records the time. A timeout or error throws before this
            // line, so the next call for the same fsid may try again at once.
            apaasRecentCreateAtMs[fsid] = System.currentTimeMillis()
            created
        }
    }

    suspend fun downloadDlinkToFile(dlink: String, targetFile: File, onProgress: ((Float) -> Unit)? = null, onFailure: ((String) -> Unit)? = null): Boolean {
        // Downloads to the same target path run one at a time.
        val lockKey = targetFile.absolutePath
        val lock = dlinkDownloadLocks.computeIfAbsent(lockKey) { Mutex() }
        return lock.withLock { downloadDlinkToFileLocked(dlink, targetFile, onProgress, onFailure) }
    }
}
