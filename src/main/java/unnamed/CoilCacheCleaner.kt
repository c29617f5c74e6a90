package unnamed

import java.io.File

/** Expires old entries of the image loader's disk cache (cache/image_cache) that Coil keeps until its size cap. */
object CoilCacheCleaner {
    private const val MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000

    fun cleanupExpired(cacheDir: File) {
        val cutoff = System.currentTimeMillis() - MAX_AGE_MS
        File(cacheDir, "image_cache").walkBottomUp()
            .filter { it.isFile && it.lastModified() < cutoff }
            .forEach { it.delete() }
    }
}
