/*
 * Opens the Baidu sign-in screen when a roll detail dialog button built with kind 2 is clicked; a
 * button of any other kind does nothing on click.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeFilmRollDetailActivity

/** A roll detail dialog button; [kind] 2 opens the Baidu sign-in. */
class DialogClickDispatcher(private val activity: NativeFilmRollDetailActivity, private val kind: Byte) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind.toInt()) {
            2 -> activity.startActivity(Intent(activity, NativeBaiduAuthActivity::class.java))
        }
    }
}
