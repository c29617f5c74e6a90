/*
 * Looks for a local MediaStore image whose file hash equals fileHash by calling findPhotoByHash.
 * On success it returns a copy of the Photo that points at that content URI with status "ready". A
 * null result means that no image matched or that the search failed.
 */
package com.selrotec.data.backup

import android.net.Uri
import android.util.Log

import com.selrotec.data.model.Photo

private const val TAG = "BackupService"

internal suspend fun BackupService.matchPhotoByHashBody(fileHash: String, photo: Photo): Photo? {
    // 查找本地相册中哈希值匹配的文件
    Log.d(TAG, "🔍 [matchPhotoByHash] Trying to match by file hash: ${fileHash.take(16)}...")
    // Cost grows with the number of images that have to be hashed before a match is found.
    val matchedUri: Uri? = findPhotoByHash(fileHash)
    if (matchedUri != null) {
        Log.d(TAG, "✅ [matchPhotoByHash] Matched via file hash: $matchedUri")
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
    }
    Log.w(TAG, "⚠️ [matchPhotoByHash] No match found by hash")
    return null
}
