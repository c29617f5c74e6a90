/*
 * Collects Baidu reauthorization requests and shows a dialog for each one, with the request's
 * reason as the message. Confirming opens the Baidu authorization screen, and the other button
 * only closes the dialog.
 */
package unnamed

import android.content.Intent
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.data.remote.auth.BaiduReauthRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Asks the user to authorize Baidu netdisk again when its token can no longer be refreshed. */
class HomeActivityCollector(
    private val activity: NativeHomeActivity,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
    @Suppress("UNUSED_PARAMETER") kind: Byte,
) : FlowCollector<BaiduReauthRequest> {
    override suspend fun emit(value: BaiduReauthRequest) {
        // A request that arrives while the activity is finishing is dropped, not queued for later.
        if (activity.isFinishing) return
        // A new dialog is built for each emitted request, so two requests in a row show two
        // dialogs.
        activity.createSelrotecAlertDialog()
            .setTitle("百度网盘授权已失效")
            .setMessage(value.reason)
            .setPositiveButton("重新授权") { _, _ -> activity.startActivity(Intent(activity, NativeBaiduAuthActivity::class.java)) }
            .setNegativeButton("稍后", null)
            .show()
    }
}
