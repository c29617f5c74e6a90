package unnamed

import android.content.Context
import java.io.File

/** Baidu Netdisk images already downloaded into app storage. */
object BaiduPhotoCache {
    /**
     * The downloaded image of [fsId] that passed the hi-res check (it carries the ".hi-res"
     * marker), the true original before the high-res preview; null when neither is there.
     */
    fun findCachedFile(context: Context, fsId: String): File? =
        listOf("original", "high")
            .map { File(context.filesDir, "baidu_${fsId}_$it.jpg") }
            .firstOrNull { it.isFile && it.length() > 0L && SelrotecHelpers2.hiResFileFor(it).exists() }
}
