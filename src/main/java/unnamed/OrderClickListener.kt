/*
 * A click listener whose kind picks the action: 0 opens the login, and any other value clears the
 * activity's search input.
 */
package unnamed

import android.view.View
import com.selrotec.NativeMyOrdersActivity

/** 我的订单页面的点击监听器 */
class OrderClickListener(
    private val activity: NativeMyOrdersActivity,
    private val kind: Byte,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind.toInt()) {
            0 -> activity.openLogin()
            else -> activity.searchInput.setText("")
        }
    }
}
