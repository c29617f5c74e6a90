package unnamed

import android.content.Intent
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeHomeActivity

/**
 * Actions of the development order screen. Kind 15: after a saved order, back to the home screen,
 * closing this form.
 */
class OrderAction(private val activity: NativeDevelopmentOrderActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing) return
        activity.startActivity(
            Intent(activity, NativeHomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
        )
        activity.finish()
    }
}
