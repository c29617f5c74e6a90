/*
 * A single dialog click listener that picks its behaviour from an action code and casts target to
 * the type that code needs. Code 0 opens the auth activity, 1 logs out and toasts, 2 invokes a
 * callback, and any other code clears the stored WebDAV account. The clicked button index is
 * ignored. A target of the wrong type for the code throws ClassCastException.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeBaiduManageActivity
import com.selrotec.NativeWebDAVManageActivity

class DialogActionListener(
    val action: Byte,
    val target: Any
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0.toByte() -> {
                val activity = target as NativeBaiduBrowserActivity
                activity.startActivity(Intent(activity, NativeBaiduAuthActivity::class.java))
            }
            1.toByte() -> {
                val activity = target as NativeBaiduManageActivity
                activity.baiduAuthService.logout()
                Toast.makeText(activity, "已退出登录", Toast.LENGTH_SHORT).show()
            }
            2.toByte() -> {
                val callback = target as ClickListener
                callback.invoke()
            }
            else -> {
                val activity = target as NativeWebDAVManageActivity
                activity.webDAVAccountStore.clearAccount()
                // Clears the account in both the store and the activity field before
                // refreshAccountViews runs, so the views redraw in the disconnected state.
                activity.currentAccount = null
                activity.refreshAccountViews()
                Toast.makeText(activity, "已断开连接", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
