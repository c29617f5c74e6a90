package unnamed

import android.util.TypedValue
import android.view.ViewGroup
import android.window.SplashScreenView
import com.selrotec.NativeHomeActivity

/**
 * Holds the platform [SplashScreenView]. Removing it re-applies the home activity's
 * theme to the window's decor view.
 */
class SplashScreenHolder(activity: NativeHomeActivity) : HiddenMenuPlaceholder(activity) {
    lateinit var platformView: SplashScreenView

    /**
     * Nothing to do on attach.
     */
    override fun attach() {}

    override val overlay: ViewGroup get() = platformView

    override fun detach() {
        // platformView must be assigned before detach, or the lateinit read throws; the splash
        // view is removed before the theme is re-applied.
        platformView.remove()
        val homeActivity = activity as NativeHomeActivity
        val configuration = homeActivity.theme
        val heap = homeActivity.window.decorView
        ThemeApplier.applyTheme(configuration, heap, TypedValue())
    }
}
