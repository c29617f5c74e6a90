package unnamed

import android.content.Context
import coil.disk.DiskCache
import coil.memory.MemoryCache

/** Builds the image loader's caches: kind 0 the memory cache, any other kind the disk cache in cache/image_cache. */
class ImageCacheFactory<T>(private val context: Context, private val kind: Byte) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind.toInt()) {
        0 -> MemoryCache.Builder(context).build()
        else -> DiskCache.Builder().directory(context.cacheDir.resolve("image_cache")).build()
    } as T
}
