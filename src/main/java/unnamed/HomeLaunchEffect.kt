/*
 * Runs one of two launch tasks by mode; invoke always passes a success result, so getOrThrow
 * returns normally on that path.
 */
package unnamed

import com.selrotec.SelrotecApp
import com.selrotec.NativeHomeActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// mode 0: one-time app initialization once privacy consent was given; otherwise: load beta expiry prefs and run the check
class HomeLaunchEffect(val activity: NativeHomeActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?, val mode: Byte) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		invokeSuspend(Result.success(Unit))
	}

	fun invokeSuspend(result: Result<Any?>): Any? {
		return when (this.mode.toInt()) {
			0 -> {
				result.getOrThrow()
				val app = this.activity.getApplicationContext() as SelrotecApp
				// The flag is set before the consent check, so if the app started without consent,
				// later launches in the same application instance skip initialization here.
				if (!app.startedReady) {
					app.startedReady = true
					val prefs = app.getSharedPreferences("privacy_prefs", 0)
					if (prefs.getBoolean("is_privacy_agreed", false)) {
						app.initialize()
					}
				}
				Unit
			}
			else -> {
				result.getOrThrow()
				// Replaces the shared prefs field before the check runs.
				BetaExpiryUtils.prefs = this.activity.getSharedPreferences("beta_expiry_prefs", 0)
				BetaExpiryUtils.checkClockTampering()
				Unit
			}
		}
	}
}
