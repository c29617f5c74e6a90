/*
 * Scans the images in the device MediaStore and returns the content URI of the first one whose
 * file hash equals the target hash, or null. For each row it resolves a file path, hashes that
 * file with calculateFileHash and compares the result with the target as a string. On Android 10+
 * the path comes from MspHelper; on older releases it comes from the DATA column. A failed query,
 * a null cursor, an empty result or an exception all end in null rather than a throw.
 */
package com.selrotec.data.backup

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log

import unnamed.MspHelper

private const val TAG = "BackupService"

internal suspend fun BackupService.findPhotoByHashBody(
    targetHash: String
): Uri? {
    return try {
        Log.d(TAG, "🔍 [findPhotoByHash] Searching for photo with hash: ${targetHash.take(16)}...")
        // Android 10+ names the external volume explicitly, while older releases use the fixed
        // external content URI.
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        Log.d(TAG, "🔍 [findPhotoByHash] Using URI: $collection")
        
        // DATA is requested only before Android 10, because only those releases read the file path
        // straight from the cursor.
        val projection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.RELATIVE_PATH,
                MediaStore.Images.Media.DISPLAY_NAME
            )
        } else {
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
            )
        }
        Log.d(TAG, "🔍 [findPhotoByHash] Querying MediaStore with projection: ${projection.joinToString()}")
        
        // A return inside these catch blocks exits findPhotoByHashBody itself with null, not just
        // this cursor expression.
        val cursor: Cursor? = try {
            context.contentResolver.query(collection, projection, null, null, null)
        } catch (e: SecurityException) {
            Log.e(TAG, "❌ [findPhotoByHash] SecurityException when querying MediaStore (permission denied)", e)
            return null
        } catch (e: Exception) {
            Log.e(TAG, "❌ [findPhotoByHash] Exception when querying MediaStore", e)
            return null
        }
        if (cursor == null) {
            Log.w(TAG, "⚠️ [findPhotoByHash] Query returned null cursor (may be permission issue)")
            return null
        }
        
        val totalCount = cursor.count
        Log.d(TAG, "🔍 [findPhotoByHash] Found $totalCount photos in MediaStore")
        
        // An empty cursor has to be closed here, because the use block below, which would
        // otherwise close it, is never reached.
        if (totalCount == 0) {
            cursor.close()
            Log.w(TAG, "⚠️ [findPhotoByHash] No photos found in MediaStore")
            Log.w(TAG, "⚠️ [findPhotoByHash] This may indicate:")
            Log.w(TAG, "⚠️ [findPhotoByHash] 1. No photos in device MediaStore")
            Log.w(TAG, "⚠️ [findPhotoByHash] 2. Permission issue (check READ_EXTERNAL_STORAGE)")
            Log.w(TAG, "⚠️ [findPhotoByHash] 3. Photos not indexed by MediaStore yet")
            return null
        }
        
        // use closes the cursor on every exit, including the return@use on a match, and the
        // block's value becomes the function's result.
        cursor.use { cursor ->
            var checkedCount = 0
            var skippedCount = 0
            var errorCount = 0
            while (cursor.moveToNext()) {
                checkedCount++
                if (checkedCount % 100 == 0) {
                    Log.d(TAG, "🔍 [findPhotoByHash] Checked $checkedCount/$totalCount photos...")
                }
                
                try {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    // The URI is always built from EXTERNAL_CONTENT_URI plus the row id, whichever
                    // collection URI was queried.
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    
                    val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            MspHelper.getFilePathFromUri(context, contentUri)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        val dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        if (dataColumn >= 0) cursor.getString(dataColumn) else null
                    }
                    
                    // Rows with no resolvable path count as skipped rather than as errors.
                    if (filePath != null) {
                        try {
                            val fileHash = calculateFileHash(filePath)
                            if (fileHash == targetHash) {
                                Log.d(TAG, "✅ [findPhotoByHash] Found match: $filePath -> $contentUri (checked $checkedCount/$totalCount photos)")
                                // The scan stops at the first match, so later rows with the same
                                // hash are never examined.
                                return@use contentUri
                            }
                        } catch (e: Exception) {
                            errorCount++
                            if (errorCount <= 5) {
                                Log.d(TAG, "🔍 [findPhotoByHash] Failed to calculate hash for $filePath: ${e.message}")
                            }
                        }
                    } else {
                        skippedCount++
                    }
                } catch (e: Exception) {
                    errorCount++
                    if (errorCount <= 5) {
                        Log.d(TAG, "🔍 [findPhotoByHash] Error processing photo: ${e.message}")
                    }
                }
            }
            Log.w(TAG, "⚠️ [findPhotoByHash] No match found after checking $checkedCount photos (skipped $skippedCount, errors $errorCount)")
            null
        }
    } catch (e: Exception) {
        Log.e(TAG, "❌ [findPhotoByHash] Error searching by hash", e)
        e.printStackTrace()
        null
    }
}
