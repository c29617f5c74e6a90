/*
 * Runs one of several coroutine bodies for the home activity, picked by the kind byte given at
 * construction. Most branches collect a view-model, shared or session flow into a
 * HomeStateCollector, whose own selector decides how each value is handled. Others hand
 * lifecycle-bound work to AppUtils3.repeatOnStarted, run an update check on the IO dispatcher,
 * replay a pending preview-cache repair, or reload rolls. All branches act on the same activity,
 * its viewModel and its userAuthManager.
 */
package unnamed

import android.util.Log
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException

import com.selrotec.NativeHomeActivity
import com.selrotec.data.remote.subscription.UserInfo
import com.selrotec.util.UpdateManager.UpdateInfo

/** Coroutine bodies started by [NativeHomeActivity]; [kind] selects which one runs. */
class RecheckSelection(
    private val activity: NativeHomeActivity,
    private val kind: Byte
) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
        // The collector selector is not the same number as kind: kind 0 passes 1, kind 10 passes 0
        // and kind 21 passes 19, so renumbering either side means checking both.
        when (kind.toInt()) {
            0 -> {
                activity.viewModel.statusFlow.flow.collect(HomeStateCollector(activity, 1))
            }
            1 -> {
                activity.viewModel.photoStateCache.flow.collect(HomeStateCollector(activity, 2))
            }
            2 -> {
                activity.viewModel.exportState.flow.collect(HomeStateCollector(activity, 3))
            }
            3 -> {
                activity.viewModel.importState.flow.collect(HomeStateCollector(activity, 4))
            }
            4 -> {
                // the view model is obtained before its shared state is collected
                activity.viewModel
                FilmRollViewModel.counter.collect(HomeStateCollector(activity, 5))
            }
            5 -> {
                activity.viewModel.uploadState.flow.collect(HomeStateCollector(activity, 6))
            }
            6 -> {
                activity.viewModel.lensesFlow.flow.collect(HomeStateCollector(activity, 7))
            }
            7 -> {
                // the view model is obtained before its shared state is collected
                activity.viewModel
                FilmRollViewModel.repairLock.collect(HomeStateCollector(activity, 8))
            }
            8 -> {
                activity.viewModel.rollStatus.flow.collect(HomeStateCollector(activity, 9))
            }
            9 -> {
                activity.viewModel.lensState.flow.collect(HomeStateCollector(activity, 10))
            }
            10 -> {
                activity.viewModel.filmRollsFlow.flow.collect(HomeStateCollector(activity, 0))
            }
            11 -> {
                activity.viewModel.filmModelsCache.flow.collect(HomeStateCollector(activity, 11))
            }
            12 -> {
                activity.viewModel.fileStateHolder.collect(HomeStateCollector(activity, 12))
            }
            13 -> {
                activity.viewModel.sortMode.flow.collect(HomeStateCollector(activity, 13))
            }
            14 -> {
                activity.viewModel.connectionState.flow.collect(HomeStateCollector(activity, 14))
            }
            15 -> {
                activity.viewModel.paymentLogger.flow.collect(HomeStateCollector(activity, 15))
            }
            16 -> {
                activity.viewModel.ioDispatcher.flow.collect(HomeStateCollector(activity, 16))
            }
            17 -> {
                activity.viewModel.splitState.flow.collect(HomeStateCollector(activity, 17))
            }
            18 -> {
                activity.viewModel.retryProgress.flow.collect(HomeStateCollector(activity, 18))
            }
            19 -> {
                // The body is not run here; repeatOnStarted receives NativeHomeInitLambda with
                // selector 0 and controls when it runs.
                AppUtils3.repeatOnStarted(activity, NativeHomeInitLambda(activity, 0))
            }
            20 -> {
                try {
                    // Phone and id both stay null when currentUser holds no user, and they are
                    // passed to VersionCheckLambda as they are.
                    val phone = (activity.userAuthManager.currentUser.value as UserInfo?)?.phone
                    val customerId = (activity.userAuthManager.currentUser.value as UserInfo?)?.id
                    // withContext suspends until the check finishes on the IO dispatcher; a null
                    // result means no update is available and leads to the toast below.
                    val updateInfo = CoroutineBuilders.withContext(IoDispatcher.dispatcher, VersionCheckLambda(activity, phone, customerId, null)) as UpdateInfo?
                    if (updateInfo != null) {
                        // booleanState1 is cleared before updateInfoState is set, which is an
                        // order the silent branch at the end does not follow.
                        activity.booleanState1.value = false
                        activity.updateInfoState.value = updateInfo
                    } else {
                        val message = "\u6682\u65e0\u53ef\u7528\u66f4\u65b0\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5"
                        val duration = 1
                        // Duration 1 matches Toast.LENGTH_LONG.
                        Toast.makeText(activity, message, duration).show()
                    }
                } catch (e: CancellationException) {
                    // CancellationException is a subclass of Exception, so it must be caught and
                    // rethrown first; otherwise the next clause would show a cancelled check as a
                    // failure toast.
                    throw e
                } catch (e: Exception) {
                    // When the exception has no message, a fixed fallback text is used in its
                    // place.
                    val errorMessage = e.message ?: "\u672a\u77e5\u9519\u8bef"
                    val duration = 1
                    val message = "\u68c0\u67e5\u66f4\u65b0\u5931\u8d25\uff1a$errorMessage"
                    Toast.makeText(activity, message, duration).show()
                }
            }
            21 -> {
                activity.userAuthManager.sessionEvents.collect(HomeStateCollector(activity, 19))
            }
            22 -> {
                FilmRollViewModel.stateFlowLensModels.flow.collect(HomeStateCollector(activity, 20))
            }
            23 -> {
                AppUtils3.repeatOnStarted(activity, NativeHomeInitLambda(activity, 1))
            }
            24 -> {
                AppUtils3.repeatOnStarted(activity) { ReauthObserverLambda(activity, 0).invoke(this) }
            }
            25 -> {
                // Mode 0 is Context.MODE_PRIVATE; the flag defaults to false, so nothing runs when
                // it was never written.
                val prefs = activity.applicationContext.getSharedPreferences("preview_cache_repair_state", 0)
                val shouldRun = prefs.getBoolean("pending_after_cleanup", false)
                if (shouldRun) {
                    // join suspends until the loading job completes, and the flag is removed only
                    // after that. If the coroutine is cancelled first, the flag stays set and the
                    // repair runs again next time.
                    activity.viewModel.startLoading(activity.applicationContext).join()
                    val prefs2 = activity.applicationContext.getSharedPreferences("preview_cache_repair_state", 0)
                    val editor = prefs2.edit()
                    editor.remove("pending_after_cleanup").apply()
                }
            }
            26 -> {
                // Kinds 26 and 27 run the same reload.
                activity.loadRollsAndRefresh()
            }
            27 -> {
                activity.loadRollsAndRefresh()
            }
            else -> {
                // Any kind outside 0 to 27 lands here. This branch publishes an update only when
                // one is found and leaves booleanState1 as it is. It shows no toast, and any
                // failure is written to the log instead.
                try {
                    val currentUser = activity.userAuthManager.currentUser.value as UserInfo?
                    val phone = currentUser?.phone
                    val customerId = (activity.userAuthManager.currentUser.value as UserInfo?)?.id
                    val updateInfo = CoroutineBuilders.withContext(IoDispatcher.dispatcher, VersionCheckLambda(activity, phone, customerId, null)) as UpdateInfo?
                    if (updateInfo != null) {
                        activity.updateInfoState.value = updateInfo
                    }
                } catch (e: Exception) {
                    Log.e("NativeHomeActivity", "Silent update check failed", e)
                }
            }
        }
    }
}
