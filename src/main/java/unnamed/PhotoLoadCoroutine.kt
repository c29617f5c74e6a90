/*
 * Loads one contact-sheet thumbnail for the photo at the given index, reporting progress and
 * yielding before the load starts.
 */
package unnamed

import android.content.Context

import coil.ImageLoader

import com.selrotec.data.model.Photo

suspend fun photoLoadCoroutine(
    mode: Int,
    photos: List<Photo>,
    index: Int,
    onProgress: ((Int, Int) -> Unit)?,
    context: Context,
    imageLoader: ImageLoader,
    cellWidth: Float,
    cellHeight: Float,
    padding: Float,
    columns: Int,
    showLabel: Boolean,
    extras: Map<String, String>
): Any? {
    // An index out of range returns null without reporting progress. Progress is 1-based: index 0
    // of 12 photos reports (1, 12).
    val photo = photos.getOrNull(index) ?: return null
    onProgress?.invoke(index + 1, photos.size)
    yieldCoroutine()
    // Mode 0 loads with the flag off, every other mode with it on.
    return ContactSheetThumbLoader.loadContactSheetThumb(
        context,
        imageLoader,
        photo,
        cellWidth,
        cellHeight,
        padding,
        columns,
        showLabel,
        mode != 0,
        extras
    )
}
