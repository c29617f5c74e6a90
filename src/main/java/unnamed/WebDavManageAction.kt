package unnamed

import android.content.Intent
import com.selrotec.NativeWebDAVConfigActivity
import com.selrotec.NativeWebDAVManageActivity

/** A row action of the WebDAV manage screen: opens the server configuration screen. */
class WebDavManageAction(private val activity: NativeWebDAVManageActivity, private val kind: Byte) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, NativeWebDAVConfigActivity::class.java))
    }
}
