@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.SelrotecApp
import com.selrotec.NativeHomeActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

// mode 0: one-time app initialization once privacy consent was given; otherwise: load beta expiry prefs and run the check
class HomeLaunchEffect(val activity: NativeHomeActivity, completion: Continuation<Any?>?, val mode: Byte) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

	@Suppress("UNCHECKED_CAST")
	override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
		// Any nonzero mode is rebuilt as 1, which takes the same branch.
		return when (this.mode.toInt()) {
			0 -> HomeLaunchEffect(this.activity, completion as Continuation<Any?>, 0)
			else -> HomeLaunchEffect(this.activity, completion as Continuation<Any?>, 1)
		} as Continuation<Unit>
	}

	override fun invoke(p1: Any?, p2: Any?): Any? {
		return (create(p1 as CoroutineContextProvider, p2 as kotlin.coroutines.Continuation<kotlin.Any?>) as HomeLaunchEffect).invokeSuspend(Result.success(Unit))
	}

	public override fun invokeSuspend(result: Result<Any?>): Any? {
		return when (this.mode.toInt()) {
			0 -> {
				// Rethrows a failure passed in on resume instead of continuing.
				result.getOrThrow()
				val app = this.activity.getApplicationContext() as SelrotecApp
				// The flag is set even without consent, so a later run of this effect never
				// initializes, even once consent is given.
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
				// Set before the check so the prefs are in place when it runs.
				BetaExpiryUtils.prefs = this.activity.getSharedPreferences("beta_expiry_prefs", 0)
				BetaExpiryUtils.checkClockTampering()
				Unit
			}
		}
	}
}
