/*
 * Prefetches photos before an export in three stages. First it caches detail images for photos
 * whose asset identifier starts with "baidu:". Next it picks photos that have a cloud key but no
 * usable local copy, asks the cloud API to prefetch each one, and collects signed URLs for their
 * keys. Finally it hands the photos and URLs to a CoroutineTask, and each single failed call is
 * caught so the rest go on.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.selrotec.data.model.Photo
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** 导出前预取百度照片、云端照片及其签名 URL。 */
internal class PrefetchPhotosSuspend(
    private val viewModel: FilmRollViewModel,
    private val appContext: Context,
    private val folderName: String,
    private val photos: ArrayList<Photo>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val baiduPhotos = photos.filter {
            it.assetIdentifier?.startsWith("baidu:") == true
        }
        for (photo in baiduPhotos) {
            runCatching {
                viewModel.cacheDetailPhoto(appContext, photo)
            }.onFailure { error ->
                LogHelper.logJoined("百度导出预取失败 ", photo.id, ": ", error.message, "ViewModel")
            }
        }

        // Checked only after the Baidu loop, so a cancel stops the cloud stages but not the Baidu
        // caching already done.
        if (viewModel.rollSyncer.isCancelled) return

        val prefetchItems = photos.mapNotNull { photo ->
            val key = FilmRollViewModel.cloudKeyOf(photo)?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val hasAndroidLocal = ImageCache.findCachedFile(
                viewModel.context,
                photo.id,
                ImageSize2.DETAIL_2048
            ) != null
            val url = photo.url.trim()
            val hasDesktopLocal = when {
                url.isEmpty() -> false
                url.contains("_thumb") -> false
                url.startsWith("content://") -> photo.cloudStatus == "uploaded"
                else -> {
                    val path = when {
                        url.startsWith("file://") -> Uri.parse(url).path
                        url.startsWith("/") && !url.startsWith("//") -> url.substringBefore("?")
                        else -> null
                    }
                    path != null && File(path).let { it.exists() && it.length() > 0 }
                }
            }
            val shouldSkip = hasAndroidLocal
                || hasDesktopLocal
                || photo.id.startsWith("return-")
                || CloudPhotoSync.isRemotePhoto(photo)
                || (photo.assetIdentifier ?: "").startsWith("halfsplit:")
                || key.isBlank()
            val shouldPrefetch = !shouldSkip
            if (shouldPrefetch) photo to key else null
        }
        if (prefetchItems.isEmpty()) return

        for ((photo, _) in prefetchItems) {
            runCatching { viewModel.rollSyncer.cloudApi.prefetch(folderName, photo.id) }
        }

        val signedMap = HashMap<String, String>()
        // Keys of photos with a thumb cloud key are signed with resource type "thumb", and the
        // rest with null.
        val thumbPairs = prefetchItems.filter { !it.first.thumbCloudKey.isNullOrBlank() }
        val originalPairs = prefetchItems.filter { it.first.thumbCloudKey.isNullOrBlank() }
        for (batch in listOf("thumb" to thumbPairs, null to originalPairs)) {
            val (resourceType, items) = batch
            if (items.isEmpty()) continue
            // Duplicate keys are dropped, then sent 50 at a time, so 120 keys make calls of 50, 50
            // and 20.
            for (keys in items.map { it.second }.distinct().chunked(50)) {
                runCatching { viewModel.rollSyncer.fetchSignedUrls(keys, viewModel.thumbSizeDefault, resourceType) }
                    .onSuccess { map -> signedMap.putAll(map.filterValues { it.isNotBlank() }) }
                    .onFailure { VectorPathHelper.logWarning("导出预取签名 URL 失败: ", it.message, "ViewModel") }
            }
        }
        // The hand-off runs only if at least one non-blank signed URL came back.
        if (signedMap.isNotEmpty()) {
            CoroutineUtils.runTask(
                CoroutineTask(prefetchItems, signedMap, viewModel, null)
            )
        }
    }
}
