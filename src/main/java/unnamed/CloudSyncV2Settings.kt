/*
 * Holds the sync switches as boolean preferences; each is read once when built and then published
 * through a state flow that set keeps matched to storage.
 */
package unnamed

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Cloud sync switches kept in sync_prefs; each one publishes its value as [PrefFlag.state]. */
class CloudSyncV2Settings(prefs: SharedPreferences) {
    val autoSync = PrefFlag(prefs, "syncAutoSync", true)
    val uploadEnabled = PrefFlag(prefs, "syncUploadEnabled", true)

    class PrefFlag(private val prefs: SharedPreferences, private val key: String, default: Boolean) {
        private val _state = MutableStateFlow(prefs.getBoolean(key, default))
        val state: StateFlow<Boolean> = _state

        fun set(value: Boolean) {
            // apply writes asynchronously, but the flow below updates at once, so observers never
            // wait for the disk write.
            prefs.edit().putBoolean(key, value).apply()
            _state.value = value
        }
    }
}
