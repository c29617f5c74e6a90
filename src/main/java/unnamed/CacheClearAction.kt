/*
 * Runs one settings job picked by the constructor's mode inside a single suspend call. Database
 * reads and file work run in the caller's coroutine context, and only the activity callbacks
 * switch to Dispatchers.Main. The clearing path empties in-memory caches, then disk caches and
 * cache folders, then matching files and import subfolders. It then waits on the view model's
 * refresh job, so run returns only after the refresh has finished.
 */
package unnamed

import android.util.Log
import coil.Coil
import com.selrotec.NativeSettingsActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.io.deleteRecursively
import kotlin.io.walkTopDown

/**
 * Settings action run for [NativeSettingsActivity]. Modes 0 and 1 summarize
 * the film rolls and hand the summary to the main thread; any other mode
 * clears the image caches and then waits for the settings view model to
 * refresh.
 */
class CacheClearAction(
    private val activity: NativeSettingsActivity,
    private val mode: Int,
) {
    suspend fun run() {
        // Any mode other than 0 or 1, negatives included, falls to the clearing branch; for
        // example, mode 2 or -1 clears caches.
        when (mode) {
            0 -> {
                val rolls = activity.filmRollDao.getAllFilmRollsOnce()
                val summary =
                    PhotoImportHelper.summarizeRolls(
                        activity.applicationContext,
                        rolls,
                    )
                // withContext suspends until showRollSummary returns on the main thread, so the
                // activity's UI methods are never called from the worker context.
                withContext(Dispatchers.Main) {
                    activity.showRollSummary(summary, rolls)
                }
            }
            1 -> {
                val ctx = activity.applicationContext
                // The import mode is checked before any database query, so a non-copy mode returns
                // without loading the rolls.
                if (AppStores.readImportMode(ctx) != ImportMode.COPY) {
                    // Only the copy import mode keeps local files to summarize.
                    withContext(Dispatchers.Main) { activity.showCopyModeRequired() }
                    return
                }
                val rolls = activity.filmRollDao.getAllFilmRollsOnce()
                val summary =
                    PhotoImportHelper.summarizeRolls(
                        activity.applicationContext,
                        rolls,
                    )
                withContext(Dispatchers.Main) {
                    activity.showCopyModeSummary(summary)
                }
            }
            else -> {
                // 1. Clear Coil image cache
                val imageLoader =
                    Coil.imageLoader(activity.applicationContext)
                // Coil's memoryCache and diskCache are nullable when the loader was built without
                // them, and the safe calls then skip that step.
                imageLoader.memoryCache?.clear()
                // The shared LRU cache may not exist yet; evictAll then does not run.
                AppStores.memoryLruCache?.evictAll()
                imageLoader.diskCache?.clear()

                // 2. Clear the image_cache directory
                File(
                    activity.cacheDir,
                    "image_cache",
                ).let { if (it.exists()) it.deleteRecursively() }

                // 3. Clear OSS image cache
                val ossDir = File(activity.applicationContext.cacheDir, "oss_images")
                if (ossDir.exists()) {
                    // The count covers only the direct entries of oss_images, not files inside its
                    // subfolders; a null listing logs 0.
                    val count = ossDir.listFiles()?.size ?: 0
                    ossDir.deleteRecursively()
                    Log.d("OssImageCache", "Cleared all OSS image cache ($count files)")
                }

                // 4. Clear rotated display image cache
                RotatedDisplayImageCache
                    .getCacheDirectory(activity.applicationContext)
                    .let { if (it.exists()) it.deleteRecursively() }

                // 5. Clear slot thumbnail cache
                File(
                    activity.applicationContext.cacheDir,
                    "slot_thumbnails",
                ).let { if (it.exists()) it.deleteRecursively() }

                // 6. Delete cached baidu_/webdav_ files and *_thumb.jpg thumbnails
                activity.filesDir
                    .listFiles()
                    ?.forEach { file ->
                        val name = file.name
                        // Only top-level entries of filesDir are matched, so baidu_1.jpg and
                        // a_thumb.jpg go, while files in subfolders stay; a non-empty folder with
                        // a matching name is not removed by File.delete.
                        if (name.startsWith("baidu_") ||
                            name.startsWith("webdav_") ||
                            name.endsWith("_thumb.jpg")
                        ) {
                            file.delete()
                        }
                    }

                // 7. Prepare import directories and delete their subdirectories
                val importPhotosDir =
                    File(activity.applicationContext.filesDir, "ImportedPhotos")
                        .apply { if (!exists()) mkdirs() }

                val importThumbnailsDir =
                    File(activity.applicationContext.filesDir, "ImportedThumbnails")
                        .apply { if (!exists()) mkdirs() }

                // Both folders are created first, so listFiles returns an array rather than null;
                // only subdirectories are removed, and loose files at their top level stay.
                listOf(importPhotosDir, importThumbnailsDir).forEach { dir ->
                    dir.listFiles()?.forEach { file ->
                        if (file.isDirectory) {
                            // The summed size is not used afterwards
                            var totalSize = 0L
                            file.walkTopDown().forEach {
                                if (it.isFile) totalSize += it.length()
                            }
                            file.deleteRecursively()
                        }
                    }
                }

                // Suspends for 500 ms without blocking the thread before the refresh starts.
                kotlinx.coroutines.delay(500)

                // join waits for the refresh job to complete, so the refresh finishes before run
                // returns.
                activity.getSettingsViewModel().startRefresh(activity).join()
            }
        }
    }
}
