package com.selrotec.data.remote.baidu

import android.util.Log
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class BaiduNetdiskService @Inject constructor(
    private val api: BaiduApi
) {
    // Polls the thumbnail task until it yields a download link or the deadline passes.
    suspend fun apaasPollUntilResolvedDlink(
        taskId: String,
        token: String,
        timeoutMs: Long = 60000L
    ): String? {
        val deadline = System.currentTimeMillis() + timeoutMs
        var lastStatus: Int? = null
        var attempts = 0
        while (System.currentTimeMillis() < deadline) {
            // Each attempt waits 1.5 s first, so the default 60 s deadline allows about 40 queries
            // at most.
            delay(1500L)
            attempts += 1
            // The delay can overshoot the deadline, so the query still gets a 1 ms minimum
            // timeout.
            val remaining = (deadline - System.currentTimeMillis()).coerceAtLeast(1L)
            // A query that outlives the deadline stops polling and falls through to the timeout
            // error.
            val query = withTimeoutOrNull(remaining) {
                api.apaasQueryThumbnail(
                    url = "https://apaas.baidu.com/apaas/1.0/bas/thumbnail/query",
                    appId = "YOUR_APAAS_APP_ID",
                    accessToken = token,
                    body = BaiduApaasThumbQueryRequest(taskId = taskId)
                )
            } ?: break
            // A missing errno counts as success.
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
            // Only status 0 tries to resolve a link; any other status keeps polling.
            if (data != null && status == 0) {
                val dlink = data.dlink?.trim()?.takeIf { it.isNotEmpty() }
                if (!dlink.isNullOrEmpty()) {
                    return dlink
                }
                // Resolution order is dlink, then a lookup by fsId, then a PCS URL from the path;
                // if all fail, polling continues.
                val fsid = data.fileInfo?.fsId?.toLong()?.takeIf { it > 0L }
                if (fsid != null) {
                    val resolvedDlink = try {
                        withTimeoutOrNull((deadline - System.currentTimeMillis()).coerceAtLeast(1L)) {
                            fetchImageDetails(listOf(fsid))
                                .firstOrNull()
                                ?.dlink
                                ?.trim()
                                ?.takeIf { it.isNotEmpty() }
                        }
                    } catch (ex: CancellationException) {
                        // Rethrow cancellation so the generic catch below never swallows it; other
                        // lookup failures only log and fall through to the path fallback.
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
                data.fileInfo?.path?.trim()?.takeIf { it.isNotEmpty() }?.let { path ->
                    return makePcsDownloadUrl(path, token)
                }
            }
        }
        // lastStatus is reported as "none" when no query returned a status.
        throw BaiduNetdiskException.ServerError(
            errno = -1,
            errmsg = "Apaas thumbnail timeout attempts=$attempts lastStatus=${lastStatus ?: "none"}"
        )
    }

    private companion object {
        private const val TAG = "BaiduNetdisk"
    }
}
