/*
 * Reads the whole document behind a content URI as UTF-8 text and passes it to importDataFromJson,
 * whose Result it returns. Failing to open or read the stream is caught and returned as
 * Result.failure instead of being thrown.
 */
package com.selrotec.data.backup

import android.net.Uri
import android.util.Log

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

private const val TAG = "BackupService"

internal suspend fun BackupService.importDataFromUriBody(uri: Uri): Result<BackupService.ImportResult> {
    return try {
        Log.d(TAG, "📥 [importDataFromUri] Starting import from URI: $uri")
        
        val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
        
        // A null stream is turned into an exception so that the catch below reports it as
        // Result.failure.
        if (inputStream == null) {
            throw Exception("Failed to open input stream from URI: $uri")
        }
        
        // use closes the stream after readText has loaded the entire content into memory.
        val jsonString = inputStream.use { stream ->
            val reader = BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192)
            reader.use { it.readText() }
        }
        
        Log.d(TAG, "📄 [importDataFromUri] JSON length: ${jsonString.length} characters")
        
        importDataFromJson(jsonString)
    } catch (e: Exception) {
        Log.e(TAG, "❌ [importDataFromUri] Failed to import from URI", e)
        e.printStackTrace()
        Result.failure(e)
    }
}
