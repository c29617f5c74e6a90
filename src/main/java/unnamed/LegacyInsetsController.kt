package unnamed

import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat

/** Sets the system bars' icon appearance; WindowInsetsControllerCompat picks the platform API. */
open class LegacyInsetsController(window: Window, adapter: WindowInsetsAdapter) {
    private val controller = WindowInsetsControllerCompat(window, adapter.view)

    fun setLightStatusBars(light: Boolean) {
        controller.isAppearanceLightStatusBars = light
    }

    fun setLightNavigationBars(light: Boolean) {
        controller.isAppearanceLightNavigationBars = light
    }
}
