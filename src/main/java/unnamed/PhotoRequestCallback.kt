package unnamed

import com.selrotec.data.model.Photo

/** Whether a URL is blocked for [photo] in the grid, so its bind skips it. */
class PhotoRequestCallback(val adapter: PhotoGridAdapter, val photo: Photo, val kind: Byte) : (String) -> Boolean {
    override fun invoke(url: String): Boolean = adapter.isUrlOverridden(photo.id, url)
}
