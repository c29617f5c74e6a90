/*
 * Builds the activity's Compose content in two stages chosen by variant. Variant 0 resolves light
 * or dark mode, runs a theme side effect and wraps the variant 1 content in SelrotecTheme. Any
 * other variant shows the navigation graph with the activity's view model and managers.
 */
package unnamed

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import com.selrotec.MainActivity

class MainContentLambda(
    private val activity: MainActivity,
    private val variant: Byte,
) {
    @Composable
    fun Content() {
        when (variant.toInt()) {
            0 -> {
                val view = LocalView.current
                val activePref = activity.viewModel.localState.collectAsState().value
                // "light" and "dark" force the mode; any other stored value follows the system
                // setting.
                val useDark = when (activePref) {
                    "light" -> false
                    "dark" -> true
                    else -> isSystemInDarkTheme()
                }
                // Keyed on view, activity and mode, so a new effect object is created only when
                // one of them changes.
                val themeEffect = remember(view, activity, useDark) {
                    DarkThemeSideEffect(view, activity, useDark, 0)
                }
                SideEffect(themeEffect)
                SelrotecTheme(useDark) { MainContentLambda(activity, 1).Content() }
            }
            else -> {
                val vm = activity.viewModel
                SelrotecNavGraph(
                    vm,
                    activity.commerceManager,
                    activity.paymentManager,
                    activity.userAuthManager,
                )
            }
        }
    }
}
