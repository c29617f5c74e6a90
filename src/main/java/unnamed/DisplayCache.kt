package unnamed

import java.util.concurrent.ConcurrentHashMap

/** What each photo's detail page last showed: the url, the rotation it was drawn at and its asset. */
object DisplayCache {
    data class Entry(val url: String, val rotation: Float, val asset: DetailAsset?)

    val entries = ConcurrentHashMap<String, Entry>()

    fun record(photoId: String, url: String, rotation: Float, asset: DetailAsset?) {
        entries[photoId] = Entry(url, rotation, asset)
    }
}
