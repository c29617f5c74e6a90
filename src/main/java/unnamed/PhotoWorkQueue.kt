package unnamed

import android.content.Context
import androidx.work.WorkManager

/** Background work tagged with a photo's id. */
object PhotoWorkQueue {
    fun cancel(context: Context, photoId: String) {
        WorkManager.getInstance(context).cancelAllWorkByTag(photoId)
    }
}
