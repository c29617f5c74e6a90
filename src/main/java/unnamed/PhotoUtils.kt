package unnamed

import com.selrotec.data.model.Photo

/** Picks which copy of a photo to show or share. */
object PhotoUtils {

    /**
     * The source for [mode]: a baked local copy first, then for the grid the cloud copy, and for
     * the detail and original the remote original, before the photo's own thumbnail and file.
     * Blank candidates are skipped; null when there is none.
     */
    @JvmStatic
    fun resolveImageSource(photo: Photo, mode: DisplayMode, cloudUrl: String?, remoteUrl: String?, bakedUrl: String?): String? {
        val candidates = when (mode) {
            DisplayMode.GRID -> listOf(bakedUrl, cloudUrl, photo.thumbnail, photo.url)
            DisplayMode.DETAIL -> listOf(bakedUrl, remoteUrl, cloudUrl, photo.url, photo.thumbnail)
            DisplayMode.ORIGINAL -> listOf(bakedUrl, remoteUrl, photo.url, cloudUrl, photo.thumbnail)
        }
        return candidates.firstOrNull { !it.isNullOrBlank() }
    }

    /** Whether [photo] is among [ids] and not among [excluded]. */
    @JvmStatic
    fun matches(ids: Set<String>, photo: Photo, excluded: Set<String>): Boolean = photo.id in ids && photo.id !in excluded
}
