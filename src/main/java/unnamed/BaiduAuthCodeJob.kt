package unnamed

import android.net.Uri
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.data.remote.auth.BaiduAuthService
import kotlinx.coroutines.CoroutineScope

/**
 * Finishes a Baidu login from an authorization code that reached the auth screen in its intent:
 * the code goes through the same callback handling as a redirect the web view caught.
 */
class BaiduAuthCodeJob(
    private val activity: NativeBaiduAuthActivity,
    private val code: String,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.authLoaded = true
        BaiduAuthCallbackCoroutine(activity, BaiduAuthService.REDIRECT_URI + "?code=" + Uri.encode(code))()
    }
}
