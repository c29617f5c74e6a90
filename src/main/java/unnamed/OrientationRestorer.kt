package unnamed

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

/** Gives [activity] back the orientation it had before the effect took it over. */
class OrientationRestorer(private val activity: Activity, private val previous: Int) : DisposableEffectResult {
    override fun dispose() {
        activity.requestedOrientation = previous
    }
}
