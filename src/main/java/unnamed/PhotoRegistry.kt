package unnamed

import android.content.Context

/** The image loads running for a photo, keyed by its id. */
object PhotoRegistry {
    fun remove(context: Context, photoId: String) {
        PhotoImageBinder.cancelByPrefix(photoId)
    }
}
