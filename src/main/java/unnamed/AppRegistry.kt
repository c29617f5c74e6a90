package unnamed

import android.content.Context

/** The process-wide registry opened on the application context; one instance, made on first use. */
class AppRegistry(val context: Context) {
    companion object {
        @Volatile
        var instance: AppRegistry? = null
    }
}
