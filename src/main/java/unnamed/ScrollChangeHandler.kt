/*
 * Routes scroll changes by kind. Kind 0 copies the horizontal scroll into a list view's overlay
 * height. Any other kind loads more labs when the activity is scrolled near the bottom.
 */
package unnamed

import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeLabListActivity
import kotlinx.coroutines.async

class ScrollChangeHandler(
    val target: KeyEvent.Callback,
    val kind: Byte
) : View.OnScrollChangeListener {
    override fun onScrollChange(
        view: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        when (kind) {
            0.toByte() -> {
                (target as HomeRollListView).overlayHeight = scrollX
            }
            else -> {
                val activity = target as NativeLabListActivity
                val scrollView = activity.scroll
                // For example, a scroll view height of 800, scrollY of 1000 and container height
                // of 1900 give -100. That passes the check when dp(160) is at least 100.
                val remaining =
                    scrollView.height + scrollY - activity.listContainer.height
                if (remaining >= -activity.dp(160) && !activity.pendingRefresh && activity.viewModel.repository.labsBrowseHasMore()) {
                    // Set before launching the load so that further scroll events skip it while
                    // pendingRefresh stays true.
                    activity.pendingRefresh = true
                    activity.lifecycleScope.async {
                        activity.viewModel.loadLabs(clearExisting = false)
                    }
                }
            }
        }
    }
}
