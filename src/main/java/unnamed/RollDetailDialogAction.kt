package unnamed

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeFilmRollDetailActivity
import kotlinx.coroutines.launch

/**
 * The confirm button of a roll detail dialog: [kind] 0 writes EXIF into the selected photos,
 * 3 deletes the roll and closes the screen.
 */
class RollDetailDialogAction(
    private val activity: NativeFilmRollDetailActivity,
    private val kind: Byte,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val roll = activity.currentRoll ?: return
        val viewModel = activity.rollViewModel
        when (kind.toInt()) {
            3 -> {
                // The screen closes at once, so the delete runs in the app-wide scope.
                FilmRollViewModel.backgroundScope.launch { MultiStateSuspendLambda(viewModel, roll.id, 0).invoke(this) }
                activity.finish()
            }
            else -> {
                val photos = activity.photoList.filter { it.id in activity.selectedPhotoIds }
                if (photos.isEmpty()) {
                    Toast.makeText(activity, "请先选择照片", Toast.LENGTH_SHORT).show()
                    return
                }
                activity.lifecycleScope.launch {
                    exifBatchWriteCoroutine(viewModel, roll, photos, activity.applicationContext, FilmRollDetailCallback(activity, 5))
                    activity.exitSelectionMode()
                }
            }
        }
    }
}
