/*
 * Each emitted value is cast without checks to the type its branch expects, so a collector built
 * with the wrong eventKind fails on its first value. Branch 0 tracks the roll list, asks once for
 * a refresh and starts a model import whenever the set of model ids changes. Branch 8 resets home
 * scrolling and applies a camera index left pending in FilmRollViewModel. Branches 9, 10, 20 and
 * the fallback drive the update flow through the activity's state holders: the install permission
 * prompt, toasts, the update info and the install step state.
 */
package unnamed

import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeHomeActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.repository.FilmRollSortOption
import com.selrotec.util.UpdateManager.UpdateInfo
import android.content.IntentSender
import kotlinx.coroutines.launch

/**
 * Collector for the flows observed by NativeHomeActivity. [eventKind] selects which
 * activity field an emitted value updates; most branches then call refreshUi().
 */
internal class HomeStateCollector(
    private val activity: NativeHomeActivity,
    private val eventKind: Byte,
) : Any(),
    ValueCollector<Any?> {
    /**
     * Branches that cast to a non-null type (5 to 10 and the fallback) throw when the flow emits
     * null; the others store null as is.
     */
    override suspend fun emit(value: Any?) {
        when (eventKind.toInt()) {
            0 -> {
                val rolls = value as List<FilmRollEntity>?
                activity.rollEntities = rolls

                // Request a refresh the first time rolls arrive
                val safeRolls = rolls ?: emptyList()
                // rollsRequested makes this a one-time request: only the first non-empty list
                // triggers it, and a null or empty list never does.
                if (safeRolls.isNotEmpty() && !activity.rollsRequested) {
                    activity.rollsRequested = true
                    FilmRollViewModel.refreshRolls(activity.viewModel)
                }

                // Derive a stable sorted key of non-empty modelIds and launch an import
                // whenever that key changes.
                val modelIds =
                    safeRolls
                        .mapNotNull { it.modelId?.trim() }
                        .filter { it.isNotEmpty() }
                        .distinct()
                        .sorted()
                // Example: model ids " b", "a", "", null and "a" trim, filter, dedupe and sort to
                // ["a","b"], giving "a,b"; a later list with the same ids in any order yields the
                // same key and does not start another import.
                val modelKey = modelIds.joinToString(",")
                if (modelKey.isNotEmpty() && modelKey != activity.pendingImportRollId) {
                    activity.pendingImportRollId = modelKey
                    // The import runs in the activity's lifecycleScope, so it is cancelled with
                    // the activity, and refreshUi below runs without waiting for it.
                    activity.lifecycleScope.launch {
                        activity.importRollModels(safeRolls)
                    }
                }
                activity.refreshUi()
            }

            1 -> {
                activity.isMigrating = value as Boolean?
                activity.refreshUi()
            }

            2 -> {
                activity.rollStats = value as SyncProgress?
                activity.refreshUi()
            }

            3 -> {
                activity.cameraIdMap = value as Map<String, String>?
                activity.refreshUi()
            }

            4 -> {
                activity.selectedCameraIndex = value as Int?
                if (
                    activity.selectedCameraIndex != null && activity.selectedCameraIndex!! >= 0 &&
                    activity.cameraIds.isEmpty()
                ) {
                    // The selection is rechecked only when a non-negative camera index is chosen
                    // while no camera ids are known yet.
                    activity.lifecycleScope.launch { FilmRollViewModel.recheckSelection(activity) }
                }
                activity.refreshUi()
            }

            5, 6 -> {
                (value as Number).toInt()
                // Any Number emitted here adds exactly one to rollDataVersion before the refresh.
                activity.rollDataVersion++
                activity.refreshUi()
            }

            7 -> {
                (value as Number).toLong()
                activity.refreshUi()
            }

            8 -> {
                val version = (value as Number).toInt()
                // A version of zero or less does nothing at all, not even a UI refresh.
                if (version > 0) {
                    activity.homeScrollIndex = 0
                    activity.homeScrollOffset = 0
                    activity.pendingRefresh = false
                    activity.scrollResetIndex++
                    val pending = FilmRollViewModel.pendingCameraIndex
                    // The pending index is cleared before it is applied, so it is consumed once
                    // even if later emissions arrive.
                    FilmRollViewModel.pendingCameraIndex = null
                    if (pending != null) {
                        val idx = pending.toInt()
                        activity.viewModel.updateCameraIndex(idx)
                        activity.rollDataVersion++
                    }
                    activity.refreshUi()
                }
            }

            9 -> {
                val sender = value as IntentSender
                // The raw IntentSender is wrapped in an IntentSenderRequest, which is what the
                // activity result launcher accepts.
                activity.installPermissionLauncher.launch(IntentSenderRequest.Builder(sender).build())
            }

            10 -> {
                val message = value as String
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }

            11 -> {
                activity.cameraModels = value as List<FilmModel>?
                activity.refreshUi()
            }

            12 -> {
                activity.pinnedCameras = value as List<String>?
                activity.refreshUi()
            }

            13 -> {
                activity.sortOption = value as FilmRollSortOption?
                activity.refreshUi()
            }

            14 -> {
                activity.showCompactGrid = value as Boolean?
                activity.refreshUi()
            }

            15 -> {
                activity.showHiddenRolls = value as Boolean?
                activity.refreshUi()
            }

            16 -> {
                activity.hasCameras = value as Boolean?
                activity.refreshUi()
            }

            17 -> {
                activity.hasRolls = value as Boolean?
                activity.refreshUi()
            }

            18 -> {
                activity.isImporting = value as Boolean?
                activity.refreshUi()
            }

            19 -> {
                // The status message goes straight into its state holder without calling
                // refreshUi.
                activity.statusMessageState.value = value as String?
            }

            20 -> {
                val info = value as UpdateInfo?
                if (info != null) {
                    // The previous value of loggingEnabled is copied into autoDownloadState and
                    // the flag is cleared, so it affects only the first non-null UpdateInfo; a
                    // null info changes nothing.
                    val wasForced = FilmRollViewModel.loggingEnabled
                    FilmRollViewModel.loggingEnabled = false
                    activity.autoDownloadState.value = wasForced
                    activity.updateInfoState.value = info
                    FilmRollViewModel.stateFlowCameraModels.value = null

                    // Start the download right away if it was forced
                    if (activity.autoDownloadState.value) {
                        // autoDownloadState is reset before the download starts, so the automatic
                        // start happens once per set flag.
                        activity.autoDownloadState.value = false
                        activity.startUpdateDownload()
                    }
                }
            }

            else -> {
                // Any eventKind above 20 expects a UiEvent: ApkSuccess stores the file, marks
                // ReadyToInstall and starts the install; FailedResult returns to Idle and shows
                // the error; any other subtype throws.
                val event: UiEvent = value as UiEvent
                val installState = activity.installStepState
                when (event) {
                    is LoadFailedEvent -> {
                        installState.value = UpdateState.Downloading(event.error)
                    }

                    is ApkSuccess -> {
                        activity.apkFileState.value = event.apkFile
                        installState.value = UpdateState.ReadyToInstall
                        activity.installDownloadedUpdate()
                    }

                    is FailedResult -> {
                        installState.value = UpdateState.Idle
                        Toast.makeText(activity, event.error, Toast.LENGTH_LONG).show()
                    }

                    else -> {
                        throw NoWhenBranchMatchedException()
                    }
                }
            }
        }
    }
}
