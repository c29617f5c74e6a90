/*
 * Pairs a Baidu file with optional metadata and derives thumbnail and download URLs from them,
 * preferring the metadata.
 */
package unnamed

import com.selrotec.data.remote.baidu.BaiduFile
import com.selrotec.data.remote.baidu.BaiduFileMeta

data class BaiduDisplayItem(@JvmField val file: BaiduFile, @JvmField val meta: BaiduFileMeta?) {
    /**
     * Candidates are tried as meta url3, url2, url1, then the same keys on the file. Nulls and
     * blank entries drop out, and a URL found in both maps keeps only its first, metadata
     * position.
     */
    fun getThumbnailUrls(): List<String> {
        val metaThumbs = meta?.thumbs
        val fileThumbs = file.thumbs
        return listOf(
            metaThumbs?.get("url3"),
            metaThumbs?.get("url2"),
            metaThumbs?.get("url1"),
            fileThumbs?.get("url3"),
            fileThumbs?.get("url2"),
            fileThumbs?.get("url1")
        )
            .mapNotNull { it?.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }

    fun getDownloadLink(): String? = meta?.dlink?.trim()

    companion object {
        @JvmStatic
        fun withMeta(item: BaiduDisplayItem, meta: BaiduFileMeta?): BaiduDisplayItem {
            return BaiduDisplayItem(item.file, meta)
        }
    }
}
