/*
 * Loads the image through Coil's shared loader at size 200 with software bitmaps, converts the
 * drawable to a bitmap and extracts palette colors on a separate dispatcher. An unsuccessful
 * result or any thrown exception yields an empty list.
 */
package unnamed

import android.content.Context
import androidx.compose.ui.graphics.Color
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.withContext

class CameraIntroImageLoader(
    private val context: Context,
    private val imageData: String,
) {
    suspend fun load(): List<Color?> =
        try {
            val loader = Coil.imageLoader(context)
            val request =
                ImageRequest
                    .Builder(context)
                    .data(imageData)
                    .allowHardware(false)
                    .size(200)
                    .build()
            val result = loader.execute(request)
            if (result !is SuccessResult) {
                emptyList()
            } else {
                val config = PaletteExtractor.DEFAULT_CONFIG
                val bitmap = result.drawable.drawableToBitmap()
                withContext(DispatcherHolder.dispatcher) {
                    PaletteExtractor.extractPaletteColors(
                        bitmap = bitmap,
                        cacheKey = "camera_intro|$imageData",
                        config = config,
                    )
                }
            }
        } catch (_: Exception) {
            emptyList()
        }
}
