/*
 * Serves the browser activity as both its window-insets listener and its popup-menu click
 * listener. On insets it applies the top inset to the top bar, stores the bottom inset, pads the
 * bottom bar by it, then has the activity update its content padding.
 */
package unnamed

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.selrotec.NativeBaiduBrowserActivity

class ToolbarListener(
    val activity: NativeBaiduBrowserActivity
) : OnApplyWindowInsetsListener, PopupMenu.OnMenuItemClickListener {
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets: Insets = windowInsets.getInsets(519)
        activity.topBar.applyTopInset(insets.top)
        activity.bottomBarHeight = insets.bottom
        // The bottom inset is added on top of the usual 12dp bottom padding, so the bar's contents
        // sit clear of the system area.
        activity.bottomBar.setPadding(
            activity.dp(16),
            activity.dp(12),
            activity.dp(16),
            activity.dp(12) + insets.bottom
        )
        activity.updateContentPadding()
        // The insets are passed on unconsumed, so child views still receive them.
        return windowInsets
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Only item id 1 is handled, by logging out; any other item returns false and is left
        // unhandled here.
        if (item.itemId == 1) {
            activity.baiduAuthService.logout()
            return true
        }
        return false
    }
}
