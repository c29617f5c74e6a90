package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import coil.target.Target

/** Coil target of a view bind: success goes to [onLoaded], failure to [onFailed]. */
class TargetAdapter(
    val onFailed: () -> Unit,
    val context: Context,
    val plan: ImageLoadPlan,
    val onLoaded: (Drawable) -> Unit,
) : Target {
    override fun onSuccess(result: Drawable) = onLoaded(result)

    override fun onError(error: Drawable?) = onFailed()
}
