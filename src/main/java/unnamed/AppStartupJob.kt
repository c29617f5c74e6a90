/*
 * Runs one of five delayed startup tasks, chosen by kind, as a suspending function of a coroutine
 * scope that it does not use. Each branch waits a fixed delay and then does its work. Kinds 0, 2,
 * 3 and the else branch catch any Exception and only log a warning. Kind 1 has no catch, so its
 * failures reach the caller.
 */
package unnamed

import android.util.Log
import com.selrotec.SelrotecApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Delayed startup task; kind selects which one runs.
class AppStartupJob(
    private val app: SelrotecApp,
    continuation: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        when (kind.toInt()) {
            0 -> {
                // Delays differ per kind (2 to 8 seconds), so jobs started together run staggered.
                delay(5_000)
                try {
                    if (app.commerceManager.recoverPendingOrder()) {
                        Log.i("SelrotecApp", "Pending payment recovered successfully")
                    }
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "Pending payment recovery error", e)
                }
            }
            1 -> {
                delay(8_000)
                val nowMs = System.currentTimeMillis()
                // Throttle check: with lastTrimTimestamp 0 and photoRetryIntervalMs 60000, any now
                // of 60000 or more passes. The timestamp is stored before the sync, so a sync that
                // throws still counts as the latest attempt.
                if (nowMs - app.lastTrimTimestamp >= app.photoRetryIntervalMs) {
                    app.lastTrimTimestamp = nowMs
                    app.filmRepository.syncClientConfig()
                }
            }
            2 -> {
                delay(2_000)
                try {
                    app.syncEngine.repairPhotoUrls()
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "Photo URL repair error", e)
                }
            }
            3 -> {
                delay(3_000)
                try {
                    PhotoFileNameBackfill.runBackfill(app, app.syncEngine)
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "Photo file name backfill error", e)
                }
            }
            else -> {
                delay(2_500)
                try {
                    // Registers only when the logged-in flow's current value is true; a logged-out
                    // start skips it, and nothing here retries later.
                    if (app.userAuthManager.loggedInFlow.value) {
                        app.userAuthManager.registerAndroidUser()
                    }
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "Android user profile sync error", e)
                }
            }
        }
    }
}
