/*
 * Used as a DisposableEffect body: it records the current status bar appearance, applies the one
 * for the theme, and returns a disposer that puts the recorded value back.
 */
package unnamed

import android.app.Activity
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.core.view.WindowCompat

/** Matches the status bar icons to the picker's theme while it shows (kind 3), then restores them. */
class ViewAttachEffect(private val view: View, private val darkTheme: Boolean, private val kind: Byte) :
    (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val window = (view.context as? Activity)?.window
        val controller = window?.let { WindowCompat.getInsetsController(it, view) }
        // Null when the context is not an Activity; then nothing is changed and nothing is
        // restored.
        val before = controller?.isAppearanceLightStatusBars
        // A dark theme sets this false, which gives light icons.
        controller?.isAppearanceLightStatusBars = !darkTheme
        return scope.onDispose { if (before != null) controller?.isAppearanceLightStatusBars = before }
    }
}
