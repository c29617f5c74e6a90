/*
 * Renders the contact sheet off the main thread, writes it to a PNG in the cache and opens a share
 * chooser for it. shareState is set to Sharing for the whole call and always ends at Idle. The
 * in-memory image cache is emptied before rendering. The rendered bitmap is recycled whatever the
 * outcome.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import coil.ImageLoader
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareContactSheet(
    val imageLoader: ImageLoader,
    val context: Context,
    val filmTitle: String,
    val filmDate: String,
    val photos: List<Photo>,
    val shareState: MutableState<LoadState>,
    val filmRoll: FilmRollEntity,
    val sheetLayout: FilmRollViewModel,
    val sheetConfig: CatalogTemplate,
    val renderOptions: RenderQuality,
    val labelStyle: PhotoSource,
    val showLabels: Boolean,
    val showExif: Boolean,
    val darkTheme: Boolean,
    val scale: Float,
    val grayscale: Boolean,
    val padding: Float,
    val fontSpec: RenderPipeline,
) {
    suspend fun share() {
        shareState.value = LoadState.Sharing
        // Frees cached images before a full-size render, which lowers the chance of the
        // OutOfMemoryError handled below.
        imageLoader.memoryCache?.clear()

        var shareBitmap: Bitmap? = null
        try {
            // shareBitmap is assigned only if render returns, so a failed render leaves it null
            // and the finally block skips recycling.
            shareBitmap = withContext(Dispatchers.IO) {
                PhotoRenderCoroutine(
                    context, imageLoader, photos, filmRoll, sheetLayout, sheetConfig,
                    renderOptions, labelStyle, showLabels, filmTitle, filmDate, showExif,
                    darkTheme, scale, grayscale, padding, fontSpec,
                ).render()
            }
            val bitmap = shareBitmap ?: error("share bitmap is null")
            // A fixed file name means each share overwrites the previous file.
            val shareFile = File(context.cacheDir, "contact_sheet_share.png")
            // PNG is lossless, so the quality value of 100 has no effect.
            shareFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // getUriForFile throws IllegalArgumentException if no provider with this authority
            // covers the cache file. The generic catch below turns that into the failure toast.
            val shareUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", shareFile)
            val title = CardMotionUtils.buildTitleLabel(photos.size, filmTitle, filmDate)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                // Setting ClipData together with the read-grant flag lets the chosen app open the
                // content URI.
                type = "image/png"; putExtra(Intent.EXTRA_STREAM, shareUri); clipData = ClipData.newRawUri(null, shareUri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(Intent.EXTRA_SUBJECT, title)
                // EXTRA_TITLE is added only on API 33 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    putExtra(Intent.EXTRA_TITLE, "索引图")
                }
            }
            context.startActivity(Intent.createChooser(shareIntent, null))
        } catch (oom: OutOfMemoryError) {
            Toast.makeText(context, "内存不足，无法分享索引图", Toast.LENGTH_LONG).show()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        } finally {
            // Always release the bitmap and leave the sharing state, whatever the outcome.
            if (shareBitmap != null && !shareBitmap.isRecycled) {
                // Recycling right away frees the pixel memory even after the chooser has been
                // started. This is safe because the image has already been written to the file.
                shareBitmap.recycle()
            }
            shareState.value = LoadState.Idle
        }
    }
}
