package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log

import java.io.File
import java.io.FileOutputStream

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the TIFF behind [uri] into a temp file in the cache dir (stored in [tmpFileRef])
 * and builds the import result from that file on the IO dispatcher.
 * Returns null when the input stream cannot be opened.
 */
internal suspend fun tiffThumbnailImport(
    tmpFileRef: Ref.ObjectRef<File?>,
    context: Context,
    uri: Uri,
    importName: String
): TempPhotoProcessingResult? {
    val tmpFile = File.createTempFile("tiff_ref_import_", ".tif", context.cacheDir)
    // The temp file is handed to the caller before anything can fail, so the caller can still
    // delete it after a null return or a failed copy.
    tmpFileRef.element = tmpFile

    // On this early return, the temp file stays behind for the caller to remove.
    val input = context.contentResolver.openInputStream(uri) ?: run {
        Log.e("PhotoImportService", "Cannot open InputStream for TIFF thumbnail: $uri")
        return null
    }
    input.use { stream ->
        FileOutputStream(tmpFile).use { out -> stream.copyTo(out) }
    }
    return withContext(Dispatchers.IO) {
        decodeTiffThumbnail(tmpFile.absolutePath, context, importName)
    }
}
