package unnamed

import android.content.Context

/** Queues the background work that follows a requested sync: the photo upload. */
object SyncWork {
    fun schedule(context: Context) = SelrotecHelpers.schedulePhotoUpload(context)
}
