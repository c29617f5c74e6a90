/*
 * One object serves the lab list activity both as a result callback and as a window-insets
 * listener. An OK result from a launched screen closes the list. Insets set a fixed title padding
 * and add only the bottom system-bar inset to the view, then are marked consumed so children
 * receive none.
 */
package unnamed

import android.app.Activity
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.selrotec.NativeLabListActivity

class NativeLabListCallbacks(
    @JvmField val activity: NativeLabListActivity,
) : ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {
    // 返回 RESULT_OK 时关闭列表页
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity.finish()
        }
    }

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // 519 为系统栏的类型掩码
        val nav = insets.getInsets(519)
        // Title padding is constant; it does not depend on the inset values.
        activity.titleRow.setPadding(activity.dp(16), activity.dp(16), activity.dp(16), activity.dp(8))
        v.setPadding(0, 0, 0, nav.bottom)
        // Returning `CONSUMED` stops these insets from being dispatched further to child views.
        return WindowInsetsCompat.CONSUMED
    }
}
