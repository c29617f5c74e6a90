/*
 * Caps concurrent thumbnail downloads with sessionState's acquire and release. pendingRequests
 * acts as a per-photo version number, so a request whose version has changed by the time of a
 * check writes no state.
 */
package unnamed

import com.selrotec.data.model.Photo

/**
 * 在信号量许可内下载缩略图；下载前后该照片的请求版本都仍为 [requestVersion] 时，
 * 写入缩略图地址（有缓存文件时为 file:// 地址，否则为原地址）。
 *
 * @return 是否写入了缩略图状态
 */
suspend fun FilmRollViewModel.loadThumbnail(photo: Photo, requestVersion: Int, thumbPath: String): Boolean {
    sessionState.acquire()
    try {
        // The check before the download skips work for a stale request. The check after it drops
        // the result if a newer request replaced the version during the download.
        if (pendingRequests[photo.id] == requestVersion) {
            val thumbFile = ImageCache.downloadToCache(httpClient, thumbPath, context, photo.id, ImageSize.THUMB_200)
            val finalCacheUri = pendingRequests[photo.id]
            if (finalCacheUri == requestVersion) {
                val cacheUri = if (thumbFile != null) {
                    "file://" + thumbFile.absolutePath
                } else {
                    thumbPath
                }
                setThumbState(photo.id, cacheUri, requestVersion)
                return true
            }
            return false
        }
        return false
    } finally {
        // Runs on every return and on any exception, including cancellation, so the permit is
        // always given back.
        sessionState.release()
    }
}
