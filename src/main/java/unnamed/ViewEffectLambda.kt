package unnamed

import android.app.Activity
import android.view.View
import androidx.core.view.WindowCompat

/**
 * Side effect of the home chrome: status and navigation bar icons are dark on a light theme and
 * light on a dark one.
 */
class ViewEffectLambda(
    private val view: View,
    private val activity: Activity,
    private val dark: Boolean,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        val controller = WindowCompat.getInsetsController(activity.window, view)
        controller.isAppearanceLightStatusBars = !dark
        controller.isAppearanceLightNavigationBars = !dark
    }
}
