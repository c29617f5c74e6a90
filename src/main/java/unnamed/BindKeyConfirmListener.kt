package unnamed

import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeHomeActivity
import kotlinx.coroutines.launch

/**
 * The confirm button of the bind-key dialog: checks the 8-character key, binds the order of
 * [rollId] by it, and closes the dialog once the bind succeeds. A wrong key keeps it open.
 */
class BindKeyConfirmListener(
    private val input: TextView,
    private val activity: NativeHomeActivity,
    private val rollId: String,
    private val dialog: AlertDialog,
    private val kind: Byte,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        val key = input.text?.toString()?.trim().orEmpty()
        if (!BindKeyValidator.isValidRollId(key)) {
            Toast.makeText(activity, "请输入 8 位绑定密钥", Toast.LENGTH_SHORT).show()
            return
        }
        activity.lifecycleScope.launch {
            try {
                val order = activity.filmRepository.importOrderBySecret(rollId, key)
                if (order == null) {
                    Toast.makeText(activity, "未找到这卷胶卷", Toast.LENGTH_SHORT).show()
                } else {
                    dialog.dismiss()
                    Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show()
                    activity.refreshUi()
                }
            } catch (e: Exception) {
                Toast.makeText(activity, "绑定失败：${e.message ?: "未知错误"}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
