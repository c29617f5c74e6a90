/*
 * Passes the redirect URL to the activity's Baidu auth service and reacts to the result: success
 * shows a toast and closes the activity, while a foreign URL or a failure clears authLoaded.
 */
package unnamed

import android.widget.Toast
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.data.remote.auth.BaiduOAuthRedirectHandleResult

class BaiduAuthCallbackCoroutine(
    private val activity: NativeBaiduAuthActivity,
    private val callbackUrl: String,
) {
    suspend operator fun invoke() {
        when (val result = activity.baiduAuthService.handleOAuthCallbackUrl(callbackUrl)) {
            BaiduOAuthRedirectHandleResult.NotForOurOAuth -> {
                activity.authLoaded = false
            }

            BaiduOAuthRedirectHandleResult.HandledSuccess -> {
                Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show()
                // Only the success branch finishes the activity; the other two outcomes leave it
                // open with authLoaded set to false.
                activity.finish()
            }

            is BaiduOAuthRedirectHandleResult.HandledFailure -> {
                activity.authLoaded = false
                Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
