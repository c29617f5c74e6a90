package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore

/** Saves a rendered bitmap as a JPEG into the system album (Pictures/Selrotec), like [saveFileToAlbum]. */
object BitmapExport {
    /** True when the image was written; a failed write leaves no empty entry behind. */
    fun save(bitmap: Bitmap, context: Context): Boolean {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "Selrotec_${System.currentTimeMillis()}.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Selrotec")
        }
        val uri = runCatching { resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) }.getOrNull() ?: return false
        val written = runCatching {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } ?: false
        }.getOrDefault(false)
        if (!written) runCatching { resolver.delete(uri, null, null) }
        return written
    }
}
