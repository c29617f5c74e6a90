package unnamed

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.NativeWebDAVConfigActivity

/** The browser's "reconfigure" menu entry: opens the account form, which returns to the browser. */
class ReconfigureListener(private val activity: NativeWebDAVBrowserActivity, private val kind: Byte) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        activity.configActivityLauncher.launch(
            Intent(activity, NativeWebDAVConfigActivity::class.java)
                .putExtra(NativeWebDAVConfigActivity.EXTRA_ENTER_BROWSER, true),
        )
        return true
    }
}
