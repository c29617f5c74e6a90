package unnamed

import android.util.Log

/** The error log of the encrypted preference helpers. */
object AlipayParser {
    fun logEvent(request: CacheRequest?, category: String, event: String, detail: String) {
        Log.w("EncryptedPrefs", "$event $category $detail")
    }
}
