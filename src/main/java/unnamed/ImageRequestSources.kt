package unnamed

import coil.request.ImageRequest

/** Baidu netdisk file hosts only serve clients that name themselves as the netdisk app. */
fun ImageRequest.Builder.applySourceHeaders(url: String): ImageRequest.Builder {
    val host = runCatching { android.net.Uri.parse(url).host }.getOrNull()?.lowercase() ?: return this
    return if (host.endsWith("baidupcs.com") || host.endsWith("baidu.com")) addHeader("User-Agent", "pan.baidu.com") else this
}

/**
 * Images that may be baked into rotated copies or slot thumbnails are drawn into software canvases
 * later, so they are decoded without hardware bitmaps; slot thumbnails themselves are final.
 */
fun ImageRequest.Builder.applySourceOptions(url: String): ImageRequest.Builder =
    if (ThumbnailCache.isThumbnailPath(url)) this else allowHardware(false)
