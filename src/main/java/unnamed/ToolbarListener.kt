package unnamed

import android.view.MenuItem
import android.view.View
import com.selrotec.NativeBaiduBrowserActivity

class ComponentModule(
    val activity: NativeBaiduBrowserActivity
) : bu2, dm2 {
    override fun onApplyWindowInsets(view: View, windowInsets: e04): e04 {
        // The bottom bar keeps its 12dp padding plus insets.d. bottomBarHeight is set before the
        // content padding is recomputed.
        val insets: fd1 = windowInsets.a.g(519)
        activity.topBar.applyTopPadding(insets.b)
        activity.bottomBarHeight = insets.d
        activity.bottomBar.setPadding(
            activity.dp(16),
            activity.dp(12),
            activity.dp(16),
            activity.dp(12) + insets.d
        )
        activity.updateContentPadding()
        // The insets are returned unchanged, so later handlers still see them.
        return windowInsets
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            activity.baiduAuthService.logout()
            return true
        }
        // Any other item id stays unhandled.
        return false
    }
}
