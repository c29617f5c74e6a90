package unnamed

import android.content.Context
import coil.Coil
import coil.request.ImageRequest
import androidx.compose.ui.graphics.Color
import coil.request.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns an empty list when the request does not succeed or anything other than cancellation
 * throws. Hardware bitmaps are turned off because their pixels cannot be read on the CPU.
 */
suspend fun loadCameraIntroThumbnail(context: Context, uri: String): List<Any?> {
    return try {
        val request = ImageRequest.Builder(context)
            .data(uri)
            .allowHardware(false)
            .size(200)
            .build()

        val imageLoader = Coil.imageLoader(context)
        val result = imageLoader.execute(request)

        if (result is SuccessResult) {
            val drawable = result.drawable
            val bitmap = drawableToBitmap(drawable)

            if (bitmap == null) return emptyList()
            // The cover's dominant colour, then a dark shade of it for the bottom of the sheet.
            withContext(Dispatchers.Default) {
                val dominant = PaletteExtractor.dominantColor(bitmap)
                listOf<Any?>(dominant, Color(dominant.red * 0.3f, dominant.green * 0.3f, dominant.blue * 0.3f))
            }
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        emptyList()
    }
}
