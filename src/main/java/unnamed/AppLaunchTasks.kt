/*
 * Runs one startup or lifecycle job for the application, picked by taskId when the object is
 * invoked as a suspend function of a CoroutineScope. Every job except the delayed init wraps its
 * work in a try/catch on Exception and logs a warning, so a failing job does not reach the
 * launching scope. Neither the scope argument nor the continuation constructor parameter is read
 * by the jobs.
 */
package unnamed

import android.util.Log
import com.selrotec.SelrotecApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * SelrotecApp 的后台任务，按 taskId 选择执行内容。
 */
class AppLaunchTasks(
    private val app: SelrotecApp,
    continuation: Any?,
    private val taskId: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any taskId outside 0-5, including a negative byte, runs the upload queue reconciliation.
        when (taskId.toInt()) {
            0 -> cleanupLogoutSync()
            1 -> startBackgroundInitDelayed()
            2 -> refreshCameraCoverTrial()
            3 -> refreshBaiduStorageToken()
            4 -> backupDeviceSnapshot()
            5 -> reconcilePhotoCounts()
            else -> reconcileUploadQueue()
        }
    }

    private suspend fun cleanupLogoutSync() {
        try {
            app.syncEngine.cleanupAfterLogout()
        } catch (e: Exception) {
            Log.w("SelrotecApp", "Logout sync cleanup error", e)
        }
    }

    // 延迟 3 秒后，仍需要时才启动
    private suspend fun startBackgroundInitDelayed() {
        // delay is cancellable, so cancelling the scope during the 3000 ms skips initialization.
        // The initialized check runs after the wait, so an initialize done elsewhere in the
        // meantime is not repeated.
        delay(3000L)
        if (!app.initialized) {
            app.initialize()
        }
    }

    private suspend fun refreshCameraCoverTrial() {
        try {
            app.cameraCoverTrialManager.refresh()
        } catch (e: Exception) {
            Log.w("SelrotecApp", "Camera cover trial refresh failed", e)
        }
    }

    private suspend fun refreshBaiduStorageToken() {
        try {
            val authService = app.baiduAuthService
            // The token is renewed only for a user who is already signed in. When not
            // authenticated, the job does nothing and logs nothing.
            if (authService.isAuthenticated.value) {
                authService.ensureValidAccessToken()
            }
        } catch (e: Exception) {
            Log.w("SelrotecApp", "Baidu token foreground refresh", e)
        }
    }

    private suspend fun backupDeviceSnapshot() {
        try {
            app.deviceSnapshotService.syncIfReady()
        } catch (e: Exception) {
            Log.w("SelrotecApp", "Device snapshot failed", e)
        }
    }

    private suspend fun reconcilePhotoCounts() {
        try {
            val n = app.filmRepository.reconcileAllFilmRollPhotoCounts()
            // Nothing is logged when no roll needed correction. For example, n = 3 logs one info
            // line naming 3 film rolls.
            if (n > 0) {
                Log.i("SelrotecApp", "Reconciled photoCount on $n film roll(s)")
            }
        } catch (e: Exception) {
            Log.w("SelrotecApp", "photoCount reconcile failed", e)
        }
    }

    private suspend fun reconcileUploadQueue() {
        try {
            app.syncEngine.reconcileQueue()
        } catch (e: Exception) {
            Log.w("SelrotecApp", "Upload queue cold-start reconcile failed", e)
        }
    }
}
