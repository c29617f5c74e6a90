package unnamed

import android.app.Activity
import android.view.View
import androidx.core.view.WindowCompat

/** Run after each composition: a light theme gets dark status bar icons, a dark theme light ones. */
class DarkThemeSideEffect(
    private val view: View,
    private val activity: Activity,
    private val dark: Boolean,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        WindowCompat.getInsetsController(activity.window, view).isAppearanceLightStatusBars = !dark
    }
}
