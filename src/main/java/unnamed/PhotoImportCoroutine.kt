/*
 * Imports a picture from a content URI into app-private storage and shares an image URI through
 * the system chooser. copyImage streams the source into ImportedPhotos/<uuid>.tmp under filesDir
 * and detects the real format from the declared MIME type, the name and the bytes. It then renames
 * the temp file to <uuid>.<ext> and returns its absolute path, or null on any failure. shareImage
 * sends an ACTION_SEND chooser with a read grant and turns failures into a permission dialog or a
 * toast.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import java.io.File

/** 照片导入操作 */
object PhotoImportCoroutine {

    /** 复制图片到私有存储 */
    suspend fun copyImage(context: Context, sourceUri: Uri, uuid: String, originalName: String?): String? {
        return try {
            val resolver = context.contentResolver
            val actualMimeType = resolver.getType(sourceUri)

            // 仅接受已识别的格式；无法识别时直接拒绝，不转为 JPG。
            val targetDir = File(context.filesDir, "ImportedPhotos").apply {
                if (!exists()) mkdirs()
            }
            // Read magic bytes before choosing the destination extension.
            val tempFile = File(targetDir, "$uuid.tmp")
            // A null stream from the resolver ends the import with null; the return inside run
            // leaves copyImage.
            val input = resolver.openInputStream(sourceUri) ?: run {
                Log.e("PhotoImportService", "Cannot open InputStream for: $sourceUri")
                return null
            }
            input.use { inputStream ->
                tempFile.outputStream().use { output -> inputStream.copyTo(output) }
            }

            // The provider's MIME type is only one input; the name falls back to the URI's last
            // path segment, and the copied bytes are checked as well.
            val detected = SharedUtils.detectFromFile(
                declaredMimeType = actualMimeType,
                originalName = originalName ?: sourceUri.lastPathSegment,
                tempFile = tempFile,
            )
            val ext = detected.extension ?: run {
                tempFile.delete()
                Log.w("PhotoImportService", "Unknown image format, refusing JPEG fallback: uri=$sourceUri")
                return null
            }
            val targetFile = File(targetDir, "$uuid.$ext")
            // An earlier import with the same uuid and extension is replaced, and it is deleted
            // first because renameTo is not guaranteed to overwrite.
            if (targetFile.exists()) targetFile.delete()
            if (!tempFile.renameTo(targetFile)) {
                tempFile.delete()
                return null
            }

            Log.d("PhotoImportService", "Copied $sourceUri -> ${targetFile.absolutePath} (${targetFile.length()} bytes, mime=${detected.mimeType})")
            targetFile.absolutePath
        } catch (e: Exception) {
            Log.e("PhotoImportService", "Failed to copy image from $sourceUri", e)
            // The temp path is rebuilt here because tempFile is declared inside the try; deleting
            // a file that does not exist just returns false.
            File(File(context.filesDir, "ImportedPhotos"), "$uuid.tmp").delete()
            null
        }
    }

    suspend fun shareImage(mimeType: String, imageUri: Uri, imageName: String?, context: Context): Result<Unit> {

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, imageUri)
            // 通过 ClipData 传递 URI 读取权限
            clipData = android.content.ClipData.newRawUri(imageName ?: "photo", imageUri)
            // 仅授予读取权限
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (imageName != null) {
                putExtra(Intent.EXTRA_SUBJECT, imageName)
            }
        }

        // The Result of startActivity is returned as is, so callers still see the failure after
        // the dialog or toast has been shown.
        return runCatching { context.startActivity(Intent.createChooser(intent, null)) }
            .onFailure { e ->
                if (e is java.lang.SecurityException) {
                    // A SecurityException goes to the permission dialog first, and the toast
                    // appears only when the dialog reports it did not handle the case.
                    val isHandled = PhotoShareHelper.showPermissionDialog(context =  context, promptId = 0)
                    if (!isHandled) {
                        Toast.makeText(context, "分享失败：无法访问图片数据", Toast.LENGTH_SHORT).show()
                    }
                } else Toast.makeText(context, "分享失败：无法访问图片数据", Toast.LENGTH_SHORT).show()
            }
    }
}
