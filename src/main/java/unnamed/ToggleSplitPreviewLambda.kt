/*
 * A coroutine body that saves a film roll's new frame format through the activity's view model and
 * shows a toast when the update succeeds.
 */
package unnamed

import android.widget.Toast
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class ToggleSplitPreviewLambda(
    val activity: NativeFilmRollDetailActivity,
    val entity: FilmRollEntity,
    val firstRef: Ref.ObjectRef<*>,
    val secondRef: Ref.ObjectRef<*>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(launchScope: CoroutineScope) {
        val unsetMarker = NativeFilmRollDetailActivity.UNSET
        val viewModel = activity.getRollViewModel()
        val id = entity.id
        // Both refs are read when the coroutine runs, not when it is created. Each must hold a
        // non-null String, or the cast fails.
        val firstValue = firstRef.element as String
        val secondValue = secondRef.element as String
        val scope: CoroutineScope = FilmRollViewModel.backgroundScope
        // Only a true result shows the toast; on false nothing visible happens.
        val ok = viewModel.updateFilmRollFrameFormat(id, firstValue, secondValue)
        if (ok) {
            // A duration of 0 equals Toast.LENGTH_SHORT.
            Toast.makeText(activity,
                "画幅已更改，已自动取消半格分割并恢复原图",
                0).show()
        }
    }
}
