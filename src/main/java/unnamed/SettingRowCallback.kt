package unnamed

import android.content.Intent
import com.selrotec.NativeWebDAVConfigActivity
import com.selrotec.NativeWebDAVManageActivity

/**
 * A row action of the WebDAV manage screen: kind 3 opens the server configuration again, any
 * other kind disconnects (forgets the saved account) and rebuilds the rows.
 */
class SettingRowCallback(private val activity: NativeWebDAVManageActivity, private val kind: Byte) : () -> Unit {
    override fun invoke() {
        when (kind.toInt()) {
            3 -> activity.startActivity(Intent(activity, NativeWebDAVConfigActivity::class.java))
            else -> {
                activity.webDAVAccountStore.clearAccount()
                activity.currentAccount = null
                activity.refreshAccountViews()
            }
        }
    }
}
