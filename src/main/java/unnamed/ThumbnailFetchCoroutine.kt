/*
 * Fetches one small thumbnail for a WebDAV item and stores it in the browser view model's UI
 * state. Services that are not Synology are skipped with a log entry. Otherwise a permit from
 * thumbLimiter bounds concurrent downloads, and the bytes are added to thumbnailDataByPath keyed
 * by item path. Cancellation is logged and rethrown, while any other exception is logged as an
 * error and dropped.
 */
package unnamed

import android.util.Log
import com.selrotec.data.model.WebDAVItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import kotlin.text.take
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Downloads the Synology thumbnail of [webDavItem] into the browser state while holding a permit. */
class ThumbnailFetchCoroutine(
    private val thumbLoader: WebDavBrowserViewModel,
    private val webDavItem: WebDAVItem,
) : suspend (CoroutineScope) -> Unit {
    constructor(thumbLoader: WebDavBrowserViewModel, webDavItem: WebDAVItem, continuation: Continuation<*>?) : this(thumbLoader, webDavItem)

    /**
     * The scope is ignored; implementing the suspend function type lets an instance be passed
     * straight to a builder such as launch.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Timing starts here, so elapsed includes any wait for a permit.
        val start = System.currentTimeMillis()
        try {
            val svc = thumbLoader.thumbService
            if (!svc.isSynology()) {
                val msg = "缩略图跳过: 非群晖或未探测到 API path=${webDavItem.path.take(60)}"
                Log.d("WebDAVThumb", msg)
                AppLogger.log(LogCategory.WEBDAV, "缩略图 跳过(非群晖)", "name=${webDavItem.name}\npath=${webDavItem.path.take(80)}")
                return
            }
            val limiter = thumbLoader.thumbLimiter
            // Acquired outside the inner try, so release runs only once a permit is held.
            limiter.acquire()
            try {
                Log.d("WebDAVThumb", "缩略图请求 name=${webDavItem.name} path=${webDavItem.path.take(60)}")
                AppLogger.log(LogCategory.WEBDAV, "缩略图 请求", "name=${webDavItem.name}\npath=${webDavItem.path}")
                val bytes = thumbLoader.thumbService.downloadThumbnail(webDavItem.path, "small")
                val elapsed = System.currentTimeMillis() - start
                // update applies the copy atomically, and a second fetch of the same path replaces
                // the stored bytes.
                thumbLoader.uiState.update { it.copy(thumbnailDataByPath = it.thumbnailDataByPath + (webDavItem.path to bytes)) }
                Log.d("WebDAVThumb", "缩略图成功 name=${webDavItem.name} bytes=${bytes.size} ${elapsed}ms")
                AppLogger.log(LogCategory.WEBDAV, "缩略图 成功", "name=${webDavItem.name}\nbytes=${bytes.size} ${elapsed}ms")
            } finally {
                limiter.release()
            }
        } catch (e: CancellationException) {
            Log.d("WebDAVThumb", "缩略图被取消 name=${webDavItem.name} path=${webDavItem.path.take(50)}")
            // Must come before the generic catch, which would otherwise swallow cancellation.
            throw e
        } catch (e: Exception) {
            val elapsed = System.currentTimeMillis() - start
            Log.w("WebDAVThumb", "缩略图失败 name=${webDavItem.name} ${elapsed}ms", e)
            AppLogger.log(LogCategory.ERROR, "缩略图 失败", "name=${webDavItem.name}\npath=${webDavItem.path.take(80)}\n${e.javaClass.simpleName}: ${e.message}\n${elapsed}ms")
        }
    }
}
