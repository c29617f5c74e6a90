package com.selrotec.data.backup

import android.net.Uri
import android.os.Build
import android.util.Log

import com.selrotec.data.model.Photo

import java.io.File

private const val TAG = "BackupService"

internal suspend fun BackupService.matchPhotoByFilePathBody(
    filePath: String,
    photo: Photo,
    fileHash: String?
): Photo? {
    val file = File(filePath)
    // A path that exists but names a directory is treated like a missing file.
    if (file.exists() && file.isFile) {
        // 文件存在，使用 MediaStore 查询 URI（Android 10+）或 file:// URI（Android 9 及以下）
        val matchedUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore 查询
            queryMediaStoreUriByPath(filePath)
        } else {
            // Android 9 及以下直接使用 file:// URI
            Uri.fromFile(file)
        }
        
        if (matchedUri != null) {
            Log.d(TAG, "✅ [matchPhotoByFilePath] Matched via file path: $filePath -> $matchedUri")
            // 更新 url 与 status，并将第六个字段清空为 null
            return photo.copy(
                photo.component1(),
                matchedUri.toString(),
                photo.component3(),
                photo.component4(),
                photo.component5(),
                null,
                status = "ready"
            )
        } else {
            // 文件存在但 MediaStore 查询不到，回退到 file:// URI
            val file = File(filePath)
            val photoUri: Uri = Uri.fromFile(file)
            Log.w(TAG, "⚠️ [matchPhotoByFilePath] File exists but MediaStore query failed, using file:// URI: $filePath")
            return photo.copy(
                photo.component1(),
                photoUri.toString(),
                photo.component3(),
                photo.component4(),
                photo.component5(),
                null,
                status = "ready"
            )
        }
    } else if (fileHash != null) {
        // 文件路径不存在，尝试使用文件哈希匹配
        val matched = matchPhotoByHash(fileHash, photo)
        return matched
    }
    // Reached only when the file is absent or not a regular file and fileHash is null.
    return null
}
