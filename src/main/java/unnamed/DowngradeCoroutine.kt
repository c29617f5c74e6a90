/*
 * Runs one coroutine body for the cloud sync settings activity, chosen by mode. Modes 0 to 5
 * either keep the activity's photo-state and camera-model maps in step with the view model caches
 * or re-render the list every 30 seconds. Any other mode schedules a downgrade of the selected
 * product and reports the outcome by toast.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.data.remote.sync.ScheduleDowngradeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/** Coroutine bodies of [NativeCloudSyncSettingsActivity], selected by [mode]. */
class DowngradeCoroutine(
    private val activity: NativeCloudSyncSettingsActivity,
    private val mode: Byte,
) {
    // Modes 1, 3 and 5 run the bodies of modes 0, 2 and 4 through CoroutineCompletionHelper.repeatOnStarted.
    suspend fun run() {
        when (mode) {
            0.toByte() -> activity.viewModel.photoStateCache.flow.collect { activity.photoStatesMap = it }
            1.toByte() -> CoroutineCompletionHelper.repeatOnStarted(activity) { activity.viewModel.photoStateCache.flow.collect { activity.photoStatesMap = it } }
            // Loops until the coroutine is cancelled, with delay as the cancellation point, so the
            // first render comes 30 seconds after start.
            2.toByte() -> while (true) { delay(30_000); activity.renderList() }
            3.toByte() -> CoroutineCompletionHelper.repeatOnStarted(activity) { while (true) { delay(30_000); activity.renderList() } }
            4.toByte() -> activity.viewModel.cameraModelCache.flow.collect { activity.cameraModelsMap = it }
            5.toByte() -> CoroutineCompletionHelper.repeatOnStarted(activity) { activity.viewModel.cameraModelCache.flow.collect { activity.cameraModelsMap = it } }
            else -> edit(activity)
        }
    }

    private suspend fun edit(activity: NativeCloudSyncSettingsActivity) {
        try {
            val result: ScheduleDowngradeResponse? = activity.viewModel.rollSyncer.downgradeSchedule(activity.selectedProductId)
            // A null response and a response with success false both end in the failure toast.
            if (result != null && result.success) {
                val vm = activity.viewModel
                // User status reloads in the view model's own scope on the IO dispatcher, so the
                // toast does not wait for it.
                vm.viewModelScope.launch(Dispatchers.IO) { vm.loadUserStatus() }
                activity.showToast("降级预约成功，当前档位到期后生效")
            } else activity.showToast("降级预约失败")
        } catch (e: Exception) { activity.showToast("降级预约异常: ${e.message}") }
        finally { activity.pricePending = false; activity.renderList() }
    }
}

/** The visible home cameras, read once per collection. */
private val HomeCameraStore.flow: Flow<List<CameraEntry>> get() = flowOf(getVisibleCameras())
