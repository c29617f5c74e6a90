/*
 * Runs GridThumbnailLoader on IoDispatcher to get a baked bitmap, then drops the result if
 * PhotoImageBinder.isCurrentBind reports that target has moved to another bind. Otherwise it shows
 * either the bitmap or the placeholder. paintOntoImageView decides whether the view itself is
 * changed, while dispatchResult reports the outcome in both branches.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Loads the baked image off the main thread and binds it to [target] while the bind is still current;
 * without a baked result the [placeholder] is shown and a prefetch is started.
 */
suspend fun loadImageAction(cacheKey: String, request: BindIntent, target: ImageView, placeholderKey: String, placeholder: Drawable, context: Context, requestSize: Int, transformations: List<ColorTransform>, onSuccess: ((PhotoId) -> Unit?)?, timestamp: Long, listener: ResolvedBind, onStateChange: ((PhotoId?) -> Unit)?, options: RotationMode, isCircle: Boolean) {
    // When false, neither branch changes the ImageView, and only dispatchResult and the callbacks
    // see the outcome.
    val useNotWindow = request.paintOntoImageView
    val baked = CoroutineBuilders.withContext(IoDispatcher, GridThumbnailLoader(context, request, requestSize, cacheKey, placeholder, null)) as BakeResult?
    if (!PhotoImageBinder.isCurrentBind(target, request, timestamp, listener)) {
        // A stale bind returns before any view change, report, prefetch or onSuccess, so a late
        // result never reaches target.
        return
    }
    val displayDrawable: Drawable? = if (baked != null) BitmapDrawable(target.resources, baked.bitmap) else null
    if (displayDrawable != null && baked != null) {
        val cacheUri = baked.file
        val baseKey = if (cacheUri != null && cacheUri.exists() && cacheUri.length() > 0) "file://${cacheUri.absolutePath}" else cacheKey
        if (useNotWindow) {
            target.setImageDrawable(displayDrawable)
            // The baked branch resets rotation to 0, while the placeholder branch sets it through
            // applyRotation.
            target.rotation = 0f
        }
        PhotoImageBinder.dispatchResult(listener, onStateChange, request, options, isCircle, target, timestamp, LoadSource.BAKED, displayDrawable, placeholderKey, baseKey)
    } else {
        if (useNotWindow) {
            target.setImageDrawable(placeholder)
            PhotoImageBinder.applyRotation(request, target, options, requestSize)
        }
        PhotoImageBinder.dispatchResult(listener, onStateChange, request, options, isCircle, target, timestamp, LoadSource.LOADED, placeholder, placeholderKey, null)
        // The prefetch starts only when nothing was baked, after the placeholder has been
        // reported.
        PhotoImageBinder.prefetchAll(context, request.photoId, requestSize, cacheKey, transformations, placeholder)
    }
    // Runs after either branch, but never for a stale bind.
    onSuccess?.invoke(request.photoId)
}
