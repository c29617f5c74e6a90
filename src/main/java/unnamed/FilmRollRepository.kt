package unnamed

/** Helpers the roll database actions use to tell local photo files from uploaded ones. */
object FilmRollRepository {
    /** A file or content reference on this device (not an uploaded copy). */
    fun isLocalUrl(url: String): Boolean = CloudPhotoSync.isLocalFileReference(url)
}
