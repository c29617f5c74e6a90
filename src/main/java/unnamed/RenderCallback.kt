/*
 * Runs when a load yields a drawable: a stale bind is dropped; otherwise the drawable may be
 * cached and painted, the result is dispatched, and a raw image awaiting its bake gets rotated
 * copies queued.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Shows a finished load in its view if the bind is still current, reports it, and schedules the
 * rotated copies a rotated photo still waits for.
 */
class RenderCallback(
    val view: ImageView,
    val shouldCache: Boolean,
    val runtime: BindIntent,
    val waitingForBake: Boolean,
    val rotation: Int,
    val cacheKey: String,
    val renderMode: RotationMode,
    val request: ResolvedBind,
    val context: Context,
    val token: Long,
    val onDisplayResolved: ((BindResult) -> Unit)?,
    val imageRequest: ImageLoadPlan,
    val onWarmerJobFailed: ((Any?) -> Unit)?,
) : (Drawable) -> Unit {
    override fun invoke(drawable: Drawable) {
        // Checked first, so a load for a view since rebound is neither cached nor painted.
        if (!PhotoImageBinder.isCurrentBind(view, runtime, token, request)) return
        if (shouldCache) PhotoImageBinder.cacheDrawable(context, imageRequest, drawable)
        if (runtime.paintOntoImageView) {
            view.setImageDrawable(drawable)
            PhotoImageBinder.applyRotation(runtime, view, renderMode, rotation)
        }
        PhotoImageBinder.dispatchResult(
            request, onDisplayResolved, runtime, renderMode, waitingForBake, view, token, LoadSource.LOADED, drawable, false, cacheKey,
        )
        // No photo on the bind means nothing to bake for.
        val photo = runtime.photo ?: return
        if (waitingForBake && renderMode == RotationMode.RAW_WITH_VIEW_ROTATION) {
            // Only the tier's size is queued: DETAIL for the detail tier, GRID for any other.
            val target = if (runtime.tier == DetailMode.DETAIL) ImageSize.DETAIL else ImageSize.GRID
            PhotoImageBinder.scheduleRotationBakes(context, photo.id, photo.rotation, imageRequest.source, listOf(target), drawable)
        }
    }
}
