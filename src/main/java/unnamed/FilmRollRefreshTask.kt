/*
 * Runs one of several coroutine bodies for a film roll detail screen, chosen by the stage byte
 * given at construction. Collecting stages feed a view-model or auth flow, sometimes several
 * merged with combine, into a FilmRollDetailCollector whose index (0 to 7) differs per stage.
 * Stages 1, 4, 6, 8, 10, 12, 14 and 16 start a new task for the stage one lower inside
 * activity.repeatOnStarted, so that collection is bound to the started state. Stage 2 and the
 * fallback branch make one-shot calls instead.
 */
package unnamed

import android.util.Log
import com.selrotec.NativeFilmRollDetailActivity
import kotlinx.coroutines.flow.combine

/**
 * Coroutine bodies of [NativeFilmRollDetailActivity], selected by [stage].
 * Stages 1 to 16 that are even-numbered relaunch the stage before them through repeatOnStarted.
 */
class FilmRollRefreshTask(val stage: Byte, val activity: NativeFilmRollDetailActivity) {

    /**
     * Suspends for as long as the chosen body runs; collecting stages return only when their flow
     * completes or the coroutine is cancelled.
     */
    suspend fun run() {
        when (stage.toInt()) {
            0 -> {
                // combine emits nothing until every source, including the nested combine, has
                // produced a value, then reruns FilmRollDetailTransform whenever any source
                // changes.
                combine(
                    DerivedFlow(activity.rollViewModel.refreshState, 1),
                    activity.rollViewModel.filmRollsFlow,
                    combine(
                        activity.rollViewModel.rollPhotosState,
                        activity.rollViewModel.photoDisplayState,
                        FlowValueTransform(3, null, 2),
                    ),
                    activity.rollViewModel.syncFlow,
                    activity.baiduAuthService.isAuthenticated,
                    FilmRollDetailTransform(activity, null),
                ).collect(FilmRollDetailCollector(activity, 0))
            }

            // For example, stage 1 builds a stage 0 task inside repeatOnStarted rather than
            // collecting directly.
            1 -> activity.repeatOnStarted {
                FilmRollRefreshTask(0, activity).run()
            }

            // Film models are loaded before the header is refreshed; this stage has no
            // repeatOnStarted wrapper.
            2 -> {
                activity.rollViewModel.loadFilmModels()
                activity.refreshHeader()
            }

            3 -> activity.rollViewModel.cameraModelsCache.collect(FilmRollDetailCollector(activity, 1))

            4 -> activity.repeatOnStarted {
                FilmRollRefreshTask(3, activity).run()
            }

            5 -> {
                combine(
                    activity.rollViewModel.connectionState,
                    activity.rollViewModel.cameraModelsFlow,
                    CameraStateTransform(3, null),
                ).collect(FilmRollDetailCollector(activity, 2))
            }

            6 -> activity.repeatOnStarted {
                FilmRollRefreshTask(5, activity).run()
            }

            7 -> activity.rollViewModel.lensesFlow.collect(FilmRollDetailCollector(activity, 3))

            8 -> activity.repeatOnStarted {
                FilmRollRefreshTask(7, activity).run()
            }

            9 -> activity.rollViewModel.previewLutState.collect(FilmRollDetailCollector(activity, 4))

            10 -> activity.repeatOnStarted {
                FilmRollRefreshTask(9, activity).run()
            }

            11 -> activity.rollViewModel.fileStateHolder.collect(FilmRollDetailCollector(activity, 5))

            12 -> activity.repeatOnStarted {
                FilmRollRefreshTask(11, activity).run()
            }

            13 -> activity.baiduAuthService.reauthEvents.collect(FilmRollDetailCollector(activity, 6))

            14 -> activity.repeatOnStarted {
                FilmRollRefreshTask(13, activity).run()
            }

            15 -> {
                combine(
                    activity.rollViewModel.rollPhotosState,
                    activity.rollViewModel.photoSelectionState,
                    activity.rollViewModel.photoDisplayState,
                    PhotoStateTransform(4, null),
                ).collect(FilmRollDetailCollector(activity, 7))
            }

            16 -> activity.repeatOnStarted {
                FilmRollRefreshTask(15, activity).run()
            }

            else -> {
                // Every other byte value, such as 17 or -1, lands here; a thrown Exception is
                // logged as a warning and not rethrown, so run returns normally.
                try {
                    activity.rollViewModel.refreshOrderStatus(activity.rollId)
                } catch (e: Exception) {
                    Log.w("NativeFilmRollDetail", "refreshOrderStatus failed rollId=${activity.rollId}", e)
                }
            }
        }
    }
}
