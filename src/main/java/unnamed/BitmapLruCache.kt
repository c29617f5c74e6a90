package unnamed

import android.graphics.Bitmap
import android.util.LruCache

/** Bitmaps by key, bounded by their total byte size. */
class BitmapLruCache(maxBytes: Int) : LruCache<String, Bitmap>(maxBytes) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
}
