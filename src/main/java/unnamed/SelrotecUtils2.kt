/*
 * Thin wrappers over platform calls. The tracing calls check for API 29 first, because
 * Trace.isEnabled and the async-section calls exist only from that level.
 */
package unnamed

import android.os.Build
import android.os.Environment
import android.os.Trace
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

/** View-tree, storage and tracing helpers. */
object SelrotecUtils2 {
    fun findLifecycleOwner(view: View): LifecycleOwner? = view.findViewTreeLifecycleOwner()

    /**
     * Returns false for read-only mounts, since only MEDIA_MOUNTED counts.
     */
    fun isStorageAvailable(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    fun isTraceEnabled(): Boolean = Build.VERSION.SDK_INT >= 29 && Trace.isEnabled()

    /** Trace section names are limited to 127 characters. */
    fun truncateTraceName(name: String): String = if (name.length <= 127) name else name.substring(0, 127)

    fun endAsyncTrace(cookie: Int, name: String) {
        // Below API 29 this does nothing.
        if (Build.VERSION.SDK_INT >= 29) Trace.endAsyncSection(truncateTraceName(name), cookie)
    }
}
