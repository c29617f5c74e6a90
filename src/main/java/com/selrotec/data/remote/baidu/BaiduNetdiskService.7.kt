package com.selrotec.data.remote.baidu

import android.util.Log
import com.google.gson.Gson
import java.io.File
import javax.inject.Singleton
import unnamed.DebugLog
import unnamed.DrawableFactory

@Singleton
class BaiduNetdiskService(
    private val api: BaiduApi,
) {

    private val fileListCache = mutableMapOf<String, CacheEntry>()

    /**
     * Builds a Baidu PCS file-download URL.
     */
    private fun makePcsDownloadUrl(path: String, token: String): String {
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
        val parts = core.split("_")
        return when {
            parts.size == 2 -> {
                val fsid = parts[0].toLongOrNull() ?: return null
                // For example "source_123_456.jpg" gives (123, 0, 456); a non-numeric fsid or
                // stamp yields null.
                Triple(fsid, 0, parts.last().toLongOrNull() ?: return null)
            }
            // Any three-part name whose middle part is neither "original" nor "2048" is rejected.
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
        val cacheDir = "/apps/Selrotec/.selrotec_apaas_thumb"
        var deletedCount = 0
        try {
            // Bypasses the cache so grouping works on the current directory contents.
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
            for ((_, list) in groups) {
                // A group with one file has nothing to delete.
                if (list.size <= 1) continue
                val newest = list.maxByOrNull { it.second } ?: continue
                for (entry in list) {
                    // Identity comparison keeps exactly one entry even when several share the
                    // newest stamp; maxByOrNull picks the first of them, and the rest are deleted.
                    if (entry !== newest) {
                        deleteTargets.add(entry.first to entry.first.path)
                    }
                }
            }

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
            // Paths go out in batches of at most 50, e.g. 120 duplicates become requests of 50, 50
            // and 20.
            for (batch in deleteTargets.chunked(50)) {
                try {
                    val resp = withAuthRetry { token ->
                        api.deleteFiles(
                            accessToken = token,
                            fileList = Gson().toJson(batch.map { it.second }),
                        )
                    }
                    if (resp.errno == 0) {
                        // A batch counts only when the whole request reports errno 0; a rejected
                        // or throwing batch adds nothing and is not retried.
                        deletedCount += batch.size
                        deletedPaths.addAll(batch.map { it.second })
                    } else {
                        Log.w(TAG, "sandbox cleanup delete errno=${resp.errno} errmsg=${resp.errmsg} chunk=${batch.size}")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "sandbox cleanup delete failed chunk=${batch.size}: ${e.message}")
                }
            }

            // The cached listing is dropped only when something was deleted, so later reads don't
            // return removed files.
            if (deletedPaths.isNotEmpty()) fileListCache.remove(cacheDir)
            // The stamp is recorded even if some batches failed.
            stampSandboxCleanup(now)
            Log.d(
                TAG,
                "sandbox cleanup scanned=${files.size} groups=${groups.size} duplicates=${deleteTargets.size} deleted=$deletedCount",
            )
            return deletedCount
        } catch (e: Exception) {
            DebugLog.logWarning("sandbox cleanup failed: ", e.message, TAG)
        }
        return 0
    }

    /**
     * Among same-(fsid, tier) products, return the one encoding the newest stamp.
     */
    private fun pickSandboxProduct(files: List<BaiduFile>, fsid: Long, tier: Int): BaiduFile? {
        var best: BaiduFile? = null
        // Starting at -1 lets a stamp of 0 win; with strict > the first file wins on equal stamps.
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
        // An empty or missing temp file leaves the existing target untouched.
        if (!tempFile.exists() || tempFile.length() <= 0L) return false
        if (targetFile.exists()) {
            // Clear the stale .hi-res sibling before replacing the target.
            File(targetFile.parentFile, DrawableFactory.appendSuffix(targetFile.name, ".hi-res")).delete()
            // The target must be gone first: copyTo with overwrite = false throws if it still
            // exists, which ends in false.
            targetFile.delete()
        }
        if (!tempFile.renameTo(targetFile)) {
            // Fallback: copy + delete.
            return try {
                tempFile.copyTo(targetFile, overwrite = false)
                // The delete result is ignored; success is judged only by the target file.
                tempFile.delete()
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
    ): Triple<Int?, Int?, Int> {
        // Only a null override triggers the lookup; an explicit 0 is used as given.
        val vt = vipTypeOverride ?: baiduVipType()
        val (w, h) = ApaasDimensionPolicy.resolve(width, height, maxDim, vt)
        return Triple(w, h, vt)
    }

}

private const val TAG = "BaiduNetdisk"
