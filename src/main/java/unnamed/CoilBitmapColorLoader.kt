/*
 * Loads an image at 200 pixels, turns it into a bitmap, and pairs PaletteExtractor's swatches with
 * its dominant color. A failed request, a missing bitmap or any non-cancellation exception yields
 * an empty list with the dark default color.
 */
package unnamed

import androidx.compose.ui.graphics.Color

import kotlin.collections.emptyList

import kotlinx.coroutines.withContext

class CoilBitmapColorLoader(
    private val context: android.content.Context,
    private val data: String
) {
    suspend fun load(): Pair<List<*>, Color> {
        try {
            val request = coil.request.ImageRequest.Builder(context)
                .data(data)
                .allowHardware(false)
                .size(200)
                .build()
            val loader = coil.Coil.imageLoader(context)
            val result = loader.execute(request)
            if (result !is coil.request.SuccessResult) {
                return (emptyList<Any?>() to Color(0xFF141414))
            }
            val bitmap = drawableToBitmap(result.drawable) ?: return (emptyList<Any?>() to Color(0xFF141414))
            // The fixed prefix joined with data gives one extraction key per image source.
            val key = "intro_v2|" + data
            val swatches = withContext(DispatcherHolder.dispatcher) { PaletteExtractor.extract(key, bitmap) }
            return (swatches to PaletteExtractor.dominantColor(bitmap))
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            // Any failure falls back to the default result below
        }
        return (emptyList<Any?>() to Color(0xFF141414))
    }
}
