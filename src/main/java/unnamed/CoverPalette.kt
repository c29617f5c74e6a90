package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.ui.graphics.Color
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Colours taken from a cover image, darkest first, for the intro screen's background. */
object CoverPalette {
    /**
     * The cover's average colour darkened for a background, then the average itself; empty for a
     * missing URL or an image that cannot be loaded.
     */
    suspend fun extractColors(context: Context, url: String?): List<Color> {
        if (url.isNullOrBlank()) return emptyList()
        val request = ImageRequest.Builder(context).data(url).size(128).allowHardware(false).build()
        val result = context.imageLoader.execute(request) as? SuccessResult ?: return emptyList()
        val bitmap: Bitmap = (result.drawable as? BitmapDrawable)?.bitmap ?: return emptyList()
        return withContext(Dispatchers.Default) {
            val small = Bitmap.createScaledBitmap(bitmap, 16, 16, true)
            var r = 0L
            var g = 0L
            var b = 0L
            for (y in 0 until 16) for (x in 0 until 16) {
                val p = small.getPixel(x, y)
                r += (p shr 16) and 0xFF
                g += (p shr 8) and 0xFF
                b += p and 0xFF
            }
            if (small !== bitmap) small.recycle()
            val average = Color((r / 256).toInt(), (g / 256).toInt(), (b / 256).toInt())
            val dark = Color(average.red * 0.35f, average.green * 0.35f, average.blue * 0.35f)
            listOf(dark, average)
        }
    }
}
