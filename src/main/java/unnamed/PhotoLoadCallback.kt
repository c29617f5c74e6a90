/*
 * Applies the outcome of binding a photo to a grid cell. It drops stale results first. It then
 * stores the render details on the holder and may resize the cell to the image's aspect ratio.
 * Finally it sets the overlay and picks an adapter callback by load phase.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import com.selrotec.data.model.Photo
import kotlin.math.abs

class PhotoLoadCallback(
    private val view: PhotoViewHolder3,
    private val photo: Photo,
    private val updateSize: Boolean,
    private val placeholderEnabled: Boolean,
    private val cachedBitmap: Bitmap?,
    private val callbacks: PhotoGridAdapter,
    private val position: Int,
    private val rotation: Int
) :
    (BindResult) -> Unit {
    override fun invoke(result: BindResult) {
        // The holder may have been rebound to another photo while this load ran. Both ids must
        // still match, or nothing is changed.
        if (view.boundPhotoId != photo.id || view.imageView.tag != photo.id) {
            return
        }

        view.renderMode = result.renderMode
        view.rawSourceUrl = result.rawSourceUrl
        view.openDisplayUrl = result.openDisplayUrl

        if (updateSize) {
            view.imageView.drawable?.let { drawable ->
                val intrinsicWidth = drawable.intrinsicWidth
                    .takeIf { it > 0 }
                val intrinsicHeight = drawable.intrinsicHeight
                    .takeIf { it > 0 }
                // Drawables without an intrinsic size report -1 and are skipped.
                if (intrinsicWidth != null && intrinsicHeight != null) {
                    // RAW_WITH_VIEW_ROTATION 模式下应用旋转，需交换宽高比
                    val ratio = if (result.renderMode == RenderMode.RAW_WITH_VIEW_ROTATION && rotation in setOf(90, 270)) {
                        // For example, a 4000x3000 image rotated by 90 gives 0.75 instead of 1.33.
                        intrinsicHeight.toFloat() / intrinsicWidth
                    } else {
                        intrinsicWidth.toFloat() / intrinsicHeight
                    }
                    val ratioLayout: AspectRatioFrameLayout = view.ratioLayout
                    // The 0.001 tolerance avoids a relayout for tiny float differences, and the
                    // 0.01 floor keeps the ratio positive.
                    if (abs(ratioLayout.aspectRatio - ratio) > 0.001f) {
                        ratioLayout.aspectRatio = ratio.coerceAtLeast(0.01f)
                        ratioLayout.requestLayout()
                    }
                }
            }
        }

        when (result.phase) {
            LoadSource.PLACEHOLDER -> {
                // The overlay stays visible only if placeholders are off, the result did not come
                // from memory and no cached bitmap was given.
                if (placeholderEnabled || result.fromMemory || cachedBitmap != null) {
                    view.overlayView.visibility = View.GONE
                } else {
                    view.overlayView.visibility = View.VISIBLE
                }
            }

            LoadSource.BROKEN -> {
                view.overlayView.visibility = View.GONE
                // A broken load is retried through the adapter only while the adapter is not
                // paused and the photo has a cloud key.
                if (!callbacks.isPaused && !photo.cloudKey.isNullOrBlank()) {
                    callbacks.onPhotoNeedsLoad(photo, position)
                }
            }

            else -> {
                view.overlayView.visibility = View.GONE
                // The URL is reported only for a finished raw load that is not waiting for a baked
                // pair, and only while prefetch is off.
                if (result.phase == LoadSource.LOADED && !result.waitingForBakedPair && result.renderMode == RenderMode.RAW_WITH_VIEW_ROTATION) {
                    if (!PhotoImageBinder.prefetchEnabled) {
                        result.url?.let { url ->
                            callbacks.onCloudKey(photo.id, url)
                        }
                    }
                }
            }
        }
    }
}
