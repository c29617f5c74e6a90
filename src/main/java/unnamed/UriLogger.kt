package unnamed

import android.util.Log

/** Error reporting that puts a message prefix before the value it is about. */
object UriLogger {
    /** Logs the prefix followed by the value, under the EXIF writer's tag. */
    @JvmStatic
    fun e(value: Any?, prefix: String): Int = Log.e("ImageMetadataManager", prefix + value)

    /** Fails with the prefix followed by the value. */
    @JvmStatic
    fun logErrorValue(value: Any?, prefix: String): Nothing = throw IllegalStateException(prefix + value)
}
