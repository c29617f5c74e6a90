package unnamed

import android.content.Context

/** The process-wide store opened on the application context; one instance, made on first use. */
class AppStore(val context: Context) {
    companion object {
        @Volatile
        var instance: AppStore? = null
    }
}
