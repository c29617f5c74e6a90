package unnamed

import com.selrotec.data.model.Photo
import java.util.Locale

/** The copy of a photo that a url holds: DETAIL for a preview copy, ORIGINAL for the photo itself. */
typealias ImageQuality = DisplayMode

/** Tells, for the photo info sheet's quality chip, whether a photo's url shows its original. */
object PhotoQuality {
    /** The photo's thumbnail, a cached thumbnail and a rotated display copy are previews; any other url is the original. */
    fun qualityOf(photo: Photo, url: String): ImageQuality {
        val name = fileNameOf(url).lowercase(Locale.ROOT)
        val preview = url == photo.thumbnail || url.contains("/ImportedThumbnails/") || url.contains("/oss_images/") ||
            name.contains("_thumb.") || RotatedDisplayImageCache.isRotatedDisplayPath(url)
        return if (preview) ImageQuality.DETAIL else ImageQuality.ORIGINAL
    }

    fun fileNameOf(url: String): String = url.substringBefore('?').substringAfterLast('/')

    /** A photo held only in the cloud shows a preview until its original is loaded. */
    fun isPreviewOnly(photo: Photo, previewIds: Set<String>): Boolean = photo.id in previewIds || photo.cloudStatus == "cloud_only"
}
