/*
 * Runs as a suspend function on a coroutine scope and, by kind, either undoes or runs a roll's
 * half-frame split through the activity's roll view model, with short toasts for the outcome. For
 * kind 0 the returned snapshot drives cleanup: its generated files are deleted, then thumbnails
 * reload for the roll. Any other kind calls splitFilmRoll and shows a long toast on failure.
 */
package unnamed

import android.widget.Toast
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.HalfFrameSplitState
import kotlinx.coroutines.CoroutineScope

/**
 * Restores a roll to its state before a half-frame split ([kind] 0) or runs the split ([kind] 1).
 */
class RestoreSplitCoroutine(
    private val activity: NativeFilmRollDetailActivity,
    private val filmRoll: FilmRollEntity,
    private val kind: Byte
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            0 -> {
                val snapshot: HalfFrameSplitState? = activity.getRollViewModel().applyHalfFrameSplit(filmRoll.id)
                if (snapshot == null) {
                    Toast.makeText(activity, "当前没有可恢复的分割结果", 0).show()
                    return
                }
                // A snapshot with null paths still counts as restorable, and deletion then gets an
                // empty list.
                val paths = snapshot.generatedFilePaths ?: emptyList()
                PhotoSplitter.deleteFiles(paths)
                activity.getRollViewModel().restartThumbnailLoad(activity, filmRoll.id)
                Toast.makeText(activity, "已恢复到分割前状态", 0).show()
            }

            else -> {
                try {
                    activity.getRollViewModel().splitFilmRoll(filmRoll.id)
                } catch (e: Exception) {
                    Toast.makeText(activity, e.message ?: "分割失败", 1).show()
                }
            }
        }
    }
}
