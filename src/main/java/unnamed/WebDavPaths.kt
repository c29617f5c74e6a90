package unnamed

import android.util.Base64
import com.selrotec.data.model.WebDAVItem
import java.util.Locale
import java.util.UUID

/** Paths and import items of the WebDAV browser. */
object WebDavPaths {

    /** The parent folder of [path]; "" is the account root, and the root itself has none. */
    @JvmStatic
    fun parentOf(path: String): String? {
        val trimmed = path.trimEnd('/')
        if (trimmed.isEmpty()) return null
        val cut = trimmed.lastIndexOf('/')
        return if (cut <= 0) "" else trimmed.substring(0, cut)
    }

    /** The names of the folders among [items], without duplicates, in listing order. */
    @JvmStatic
    fun normalizeList(items: List<*>): List<String> =
        items.filterIsInstance<WebDAVItem>().filter { it.isDirectory }.map { it.name.trim() }.filter { it.isNotEmpty() }.distinct()

    /** Whether a thumbnail can be made for a file of this name: a picture by its extension. */
    @JvmStatic
    fun isThumbnailable(name: String): Boolean =
        name.substringAfterLast('.', "").lowercase(Locale.ROOT) in ImageUploadRules.IMAGE_EXTENSIONS

    /**
     * The chosen picture files as import items of the account; folders and other files are left
     * out. [thumbnails] maps a path to the thumbnail bytes already fetched for it.
     */
    @JvmStatic
    fun buildImportItems(accountId: String, selectedItems: Collection<*>, thumbnails: Any?): List<WebDAVImportItem> {
        val cached = thumbnails as? Map<*, *>
        return selectedItems.filterIsInstance<WebDAVItem>()
            .filter { !it.isDirectory && isThumbnailable(it.name) }
            .map { item ->
                WebDAVImportItem(
                    photoId = UUID.nameUUIDFromBytes("$accountId:${item.path}".toByteArray()).toString(),
                    displayName = item.name,
                    remotePath = item.path,
                    // The path is Base64 (NO_WRAP), as the readers of a WebDAV asset id decode it.
                    assetIdentifier = "webdav:$accountId:${Base64.encodeToString(item.path.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}",
                    cachedThumbnailData = cached?.get(item.path) as? ByteArray,
                    fileSize = item.size,
                )
            }
    }
}
