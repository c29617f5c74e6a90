/*
 * Routes a delete dialog's confirm press by the kind byte to a camera picker, the home list, the
 * home view model, the login screen or the photo detail screen. The target and value are cast to
 * the types that kind expects, so a mismatched pair throws ClassCastException. Roll and photo
 * deletes start coroutines in the view model's scope or the activity's lifecycle scope, which
 * cancel them when that scope ends.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.Photo
import kotlinx.coroutines.launch

/**
 * The confirm button of a delete dialog. [kind] picks what is deleted: 0 a camera of the picker,
 * 2 a home camera, 3 a roll, 6 a photo of the detail screen; 4 opens the Baidu login instead.
 */
class DeleteConfirmListener(
    private val target: Any,
    private val value: Any?,
    private val kind: Byte,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind.toInt()) {
            0 -> (target as CameraPickerView).removeModel(value as CameraModelDto)
            2 -> (target as HomeRollListView).onDeleteHomeCamera(value as String)
            3 -> {
                val activity = target as NativeHomeActivity
                val roll = value as FilmRollEntity
                val viewModel = activity.viewModel
                // Launching in viewModelScope keeps the roll delete running through a
                // configuration change of the activity.
                viewModel.viewModelScope.launch { MultiStateSuspendLambda(viewModel, roll.id, 0).invoke(this) }
            }
            4 -> {
                // Unlike the other kinds, kind 4 reads the activity from value rather than from
                // target.
                val activity = value as NativeHomeActivity
                activity.startActivity(Intent(activity, NativeBaiduAuthActivity::class.java))
            }
            else -> {
                val screen = target as NativePhotoDetailActivity
                val photo = value as Photo
                // A photo whose id starts with "return-" goes only into the return set, and any
                // other photo goes only into the local set. For example, "return-7" gives
                // ({"return-7"}, {}), and "abc" gives ({}, {"abc"}).
                val returnIds = if (photo.id.startsWith("return-")) setOf(photo.id) else emptySet()
                val localIds = if (returnIds.isEmpty()) setOf(photo.id) else emptySet()
                screen.lifecycleScope.launch { DeleteBatchAction(screen.rollId, returnIds, localIds, screen.viewModel())(this) }
            }
        }
    }
}
