package unnamed

import android.content.Intent
import com.selrotec.NativeWebDAVConfigActivity
import com.selrotec.NativeWebDAVManageActivity

/**
 * A row action of the WebDAV manage screen: kind 3 opens the server configuration again, any
 * other kind asks to confirm disconnecting (forgetting the saved account).
 */
class SettingRowCallback(private val activity: NativeWebDAVManageActivity, private val kind: Byte) : () -> Unit {
    override fun invoke() {
        when (kind.toInt()) {
            3 -> activity.startActivity(Intent(activity, NativeWebDAVConfigActivity::class.java))
            else -> AlertDialogs.createSelrotecAlertDialog(activity)
                .setTitle("断开连接")
                .setMessage("确定要断开 WebDAV 服务器吗？")
                .setPositiveButton("断开", DialogActionListener(3, activity))
                .setNegativeButton("取消", null)
                .show()
        }
    }
}
