/*
 * Forwards every settings value from the flow to the callback, collecting only while the activity
 * is at least started, and restarts collection after each restart.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.selrotec.NativeCloudSyncSettingsActivity
import kotlinx.coroutines.flow.Flow

internal suspend fun collectCloudSyncSettings(
    activity: NativeCloudSyncSettingsActivity,
    sourceFlow: Flow<CloudSyncV2Settings>,
    onSettingsChanged: (CloudSyncV2Settings) -> Unit
) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        sourceFlow.collect { settings ->
            onSettingsChanged(settings)
        }
    }
}
