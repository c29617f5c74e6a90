/*
 * Exports the app's film rolls, WebDAV account and password, Baidu authorization data, a device id
 * and an app signature as one encrypted JSON text in the public Downloads folder, and reads that
 * text back for import. On Android 10 and later the backup is written, found and deleted through
 * MediaStore's Downloads collection; earlier versions use File paths directly, and every lookup
 * accepts both the current and the older file name. Before export, each roll's photo list is
 * rewritten so that MediaStore URIs, which may stop resolving, are kept in assetIdentifier with an
 * MD5 hash of the file, the file path goes into fileName, url is emptied and the photo is marked
 * failed. tryRematchLocalPhotos later uses those saved paths and hashes to find the photos in the
 * media library again. importData deletes the backup file only after importDataFromJson reports
 * success.
 */
package com.selrotec.data.backup

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.repository.FilmRepository
import com.selrotec.data.webdav.WebDAVAccountStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.MspHelper
import unnamed.SecurityUtils

/**
 * 备份服务
 * 负责导出/导入应用数据到 JSON 文件
 */
@Singleton
class BackupService @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val filmRepository: FilmRepository,
    internal val webDAVAccountStore: WebDAVAccountStore,
    internal val baiduAuthService: BaiduAuthService,
    internal val deviceAuthManager: DeviceAuthManager,
    internal val gson: Gson
) {
    /**
     * Reads and deletes always match both names, so a backup written under the older name is still
     * found and removed. New exports write only BACKUP_FILENAME. BACKUP_DIR is used only in log
     * text.
     */
    companion object {
        private const val TAG = "BackupService"
        private const val BACKUP_FILENAME = "0_Selrotec_Backup.json"
        private const val OLD_BACKUP_FILENAME = "selrotec_backup.json" // 旧备份文件名兼容
        private const val BACKUP_DIR = "Download"
    }

    /**
     * Result type returned by importData, importDataFromJson and importDataFromUri. baiduImported
     * defaults to false, so a caller can build it without naming that field.
     */
    data class ImportResult(
        val filmRollCount: Int,
        val webdavImported: Boolean,
        val baiduImported: Boolean = false
    )

    /**
     * As built in checkCloudPhotoRequirements, hasCloudPhotos is always the OR of the other two
     * flags.
     */
    data class CloudPhotoCheckResult(
        val hasCloudPhotos: Boolean,
        val hasBaiduPhotos: Boolean,
        val hasWebDAVPhotos: Boolean
    )

    /**
     * 检查备份是否需要重新登录百度网盘或 WebDAV
     */
    internal fun checkCloudPhotoRequirements(backupData: BackupData): CloudPhotoCheckResult {
        /**
         * The flags only ever change from false to true, so one matching photo anywhere in the
         * backup is enough to set each of them.
         */
        var hasBaiduPhotos = false
        var hasWebDAVPhotos = false
        
        /**
         * The anonymous TypeToken subclass keeps the generic List<Photo> type, so Gson builds
         * Photo objects instead of untyped maps.
         */
        val type = object : TypeToken<List<Photo>>() {}.type
        
        backupData.filmRolls.forEach { roll ->
            try {
                // A null parse result becomes an empty list. A parse exception is caught below and
                // skips only this roll.
                val photos = gson.fromJson<List<Photo>>(roll.photosJson, type) ?: emptyList()
                photos.forEach { photo ->
                    val identifier = photo.assetIdentifier
                    // A photo with a null or empty identifier sets neither flag.
                    if (!identifier.isNullOrEmpty()) {
                        // 检查百度网盘：assetIdentifier 包含 "baidu:" 或 "baidu"
                        if (identifier.contains("baidu:") || identifier.contains("baidu")) {
                            hasBaiduPhotos = true
                            Log.d(TAG, "🔍 [checkCloudPhotoRequirements] Found Baidu photo: roll=${roll.id}, photo=${photo.id}")
                        }
                        // 检查 WebDAV：assetIdentifier 以 "webdav:" 开头
                        if (identifier.startsWith("webdav:")) {
                            hasWebDAVPhotos = true
                            Log.d(TAG, "🔍 [checkCloudPhotoRequirements] Found WebDAV photo: roll=${roll.id}, photo=${photo.id}")
                        }
                    }
                }
            } catch (e: Exception) {
                // A roll whose photo list cannot be parsed adds no flags, and the scan goes on
                // with the next roll.
                Log.w(TAG, "⚠️ [checkCloudPhotoRequirements] Failed to parse photos for roll ${roll.id}", e)
            }
        }
        
        return CloudPhotoCheckResult(
            hasCloudPhotos = hasBaiduPhotos || hasWebDAVPhotos,
            hasBaiduPhotos = hasBaiduPhotos,
            hasWebDAVPhotos = hasWebDAVPhotos
        )
    }

    /**
     * 清理 FilmRollEntity 中的 MediaStore URI，保存文件路径和文件Hash值
     * 在导出备份时调用，确保文件路径和文件Hash值被保存，而不是可能失效的 MediaStore URI
     */
    internal fun cleanInvalidMediaStoreUris(roll: FilmRollEntity): FilmRollEntity {
        // The outer catch returns the roll unchanged on any failure, so one bad roll never stops
        // exportData.
        try {
            val type = object : TypeToken<List<Photo>>() {}.type
            // If the photo list cannot be parsed, the roll is returned as it is and its raw
            // photosJson goes into the backup untouched.
            val photos = try {
                gson.fromJson<List<Photo>>(roll.photosJson, type) ?: emptyList()
            } catch (e: Exception) {
                Log.w(TAG, "⚠️ [cleanInvalidMediaStoreUris] Failed to parse photos for roll ${roll.id}", e)
                return roll
            }

            var hasChanges = false
            // mapIndexed keeps the order and number of photos. The index is used only in the log
            // lines.
            val cleanedPhotos = photos.mapIndexed { index, photo ->
                // 检查是否是 MediaStore URI
                // MediaStore URI 可能存储在 url 字段，也可能存储在 assetIdentifier 字段
                val mediaStoreUri = when {
                    photo.url.startsWith("content://media/") -> photo.url
                    photo.url.isEmpty() && !photo.assetIdentifier.isNullOrEmpty() && 
                        photo.assetIdentifier.startsWith("content://media/") -> photo.assetIdentifier.split("#")[0]
                    else -> null
                }

                if (mediaStoreUri != null) {
                    // 这是 MediaStore URI，需要清理
                    hasChanges = true
                    Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] id=${photo.id}, Processing MediaStore URI: $mediaStoreUri")
                    Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] Current url: '${photo.url}', fileName: '${photo.fileName}', assetIdentifier: '${photo.assetIdentifier}'")

                    // 1. 尝试从 URI 获取文件路径
                    var filePath: String? = null
                    // A thrown exception leaves filePath null. The photo is still cleaned, but it
                    // keeps its old fileName and gets no new hash.
                    try {
                        filePath = MspHelper.getFilePathFromUri(context, Uri.parse(mediaStoreUri))
                    } catch (e: Exception) {
                        Log.w(TAG, "⚠️ [cleanInvalidMediaStoreUris] Photo[$index] Failed to get path from URI: $mediaStoreUri", e)
                    }
                    Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] Extracted filePath: ${filePath ?: "null"}")

                    // 2. 计算文件Hash值（用于重新匹配）
                    var fileHash: String? = null
                    // The hash is computed only when a path was found. calculateFileHash returns
                    // null for a missing file, a directory or a read error, so fileHash may still
                    // be null.
                    if (filePath != null) {
                        try {
                            fileHash = calculateFileHash(filePath)
                            Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] Calculated file hash: ${fileHash?.take(16)}...")
                        } catch (e: Exception) {
                            Log.w(TAG, "⚠️ [cleanInvalidMediaStoreUris] Photo[$index] Failed to calculate file hash: $filePath", e)
                        }
                    }

                    // 3. 保存文件路径到 fileName 字段
                    // 如果 fileName 是纯数字（MediaStore ID），或者为空，就替换为文件路径
                    val isMediaStoreId = photo.fileName.isNotEmpty() && photo.fileName.all { it.isDigit() }
                    val shouldReplaceFileName = photo.fileName.isEmpty() || isMediaStoreId
                    // There are three outcomes. With a path and a numeric or empty fileName, the
                    // path is stored. With a path and any other fileName, the old value is kept.
                    // With no path, the old value is kept as well.
                    val finalFileName = if (filePath != null) {
                        if (shouldReplaceFileName) {
                            Log.d(TAG, "💾 [cleanInvalidMediaStoreUris] Photo[$index] Saving file path to fileName: $filePath (replacing ${if (isMediaStoreId) "MediaStore ID" else "empty"})")
                            filePath
                        } else {
                            Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] Keeping existing fileName: '${photo.fileName}' (already a path)")
                            photo.fileName // 保持原有文件路径
                        }
                    } else {
                        // 如果无法获取文件路径，保持原有 fileName
                        Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] No file path available, keeping fileName: '${photo.fileName}'")
                        photo.fileName
                    }
                    
                    // 4. 构建 assetIdentifier，包含原 URI 和文件Hash值
                    val hashPrefix = if (fileHash != null) "#hash:$fileHash" else ""
                    
                    // Branch order matters. A MediaStore identifier is checked first, then a cloud
                    // identifier, then any other non-empty value, and only an empty or null
                    // identifier reaches the else branch.
                    val newAssetIdentifier = when {
                        // 如果 assetIdentifier 已经包含 MediaStore URI，保留并确保包含 hash
                        !photo.assetIdentifier.isNullOrEmpty() && photo.assetIdentifier.startsWith("content://media/") -> {
                            // The old suffix is dropped and rebuilt. For example,
                            // ".../42#hash:old" becomes ".../42#hash:new" when a new hash was
                            // computed, and stays ".../42#hash:old" when none was.
                            val existingUri = photo.assetIdentifier.split("#")[0]
                            // 新计算出的Hash值不为空时使用新的；否则尝试从原有 assetIdentifier 中提取
                            val finalHashPrefix = if (fileHash != null) {
                                hashPrefix
                            } else {
                                val existingHash = extractHashFromAssetIdentifier(photo.assetIdentifier)
                                if (existingHash != null) {
                                    Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] Preserving original hash from assetIdentifier: ${existingHash.take(16)}...")
                                    "#hash:$existingHash"
                                } else {
                                    ""
                                }
                            }
                            val updatedIdentifier = "$existingUri$finalHashPrefix"
                            Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] Keeping MediaStore assetIdentifier with hash: $updatedIdentifier")
                            updatedIdentifier
                        }
                        // 如果 assetIdentifier 是云存储格式（baidu: 或 webdav:），但 url 是 MediaStore URI，
                        // 用 url 中的 MediaStore URI 和Hash值替换 assetIdentifier
                        !photo.assetIdentifier.isNullOrEmpty() && (photo.assetIdentifier.contains("baidu:") || photo.assetIdentifier.startsWith("webdav:")) -> {
                            Log.w(TAG, "⚠️ [cleanInvalidMediaStoreUris] Photo[$index] Found cloud assetIdentifier but MediaStore URL, fixing: ${photo.assetIdentifier} -> ${photo.url}")
                            "${photo.url}$hashPrefix"
                        }
                        // 其他非空 assetIdentifier 保持原样
                        !photo.assetIdentifier.isNullOrEmpty() -> photo.assetIdentifier
                        // 否则，将 MediaStore URI 保存到 assetIdentifier（url 字段设为空，因为会失效）
                        else -> {
                            val newIdentifier = "$mediaStoreUri$hashPrefix"
                            Log.d(TAG, "💾 [cleanInvalidMediaStoreUris] Photo[$index] Saving MediaStore URI to assetIdentifier with hash: $newIdentifier")
                            newIdentifier
                        }
                    }

                    val cleanedPhoto = photo.copy(
                        // 清空 url 字段（MediaStore URI 会失效）
                        url = "",
                        // 保存文件路径到 fileName
                        fileName = finalFileName,
                        // 更新 assetIdentifier，包含文件Hash值
                        assetIdentifier = newAssetIdentifier,
                        // 标记为失败状态，需要重新匹配
                        status = "failed"
                    )

                    Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] After cleaning: url='${cleanedPhoto.url}', fileName='${cleanedPhoto.fileName}', assetIdentifier='${cleanedPhoto.assetIdentifier}', status='${cleanedPhoto.status}'")

                    cleanedPhoto
                } else {
                    // 不是 MediaStore URI（可能是云存储照片或正常本地照片），保持原样
                    Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Photo[$index] id=${photo.id}, Not a MediaStore URI (url='${photo.url}'), skipping")
                    photo
                }
            }

            // A roll with no MediaStore photos is returned as the same object, so its photosJson
            // text is not re-serialized. The two counts feed only the log line.
            return if (hasChanges) {
                val cleanedCount = cleanedPhotos.count { photo ->
                    photo.url.isEmpty()
                }
                val savedFilePathCount = cleanedPhotos.count { photo ->
                    photo.fileName.isNotEmpty() && photo.url.isEmpty()
                }
                Log.d(TAG, "🔧 [cleanInvalidMediaStoreUris] Cleaned $cleanedCount MediaStore URIs in roll ${roll.id}, saved $savedFilePathCount file paths")
                // Only photosJson changes in the copy. It is re-serialized with the injected gson.
                roll.copy(photosJson = gson.toJson(cleanedPhotos))
            } else {
                roll
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ [cleanInvalidMediaStoreUris] Failed to clean URIs for roll ${roll.id}", e)
            return roll
        }
    }

    /**
     * 通过 MediaStore 读取 Downloads 目录中的备份文件
     */
    private fun readFileViaMediaStore(): String {
        // MediaStore.Downloads exists only from Android 10 (Q). importData calls this method only
        // on that branch.
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        
        // 先尝试直接通过文件名查询
        val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ? OR ${MediaStore.Downloads.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(BACKUP_FILENAME, OLD_BACKUP_FILENAME)
        val projection = arrayOf(
            MediaStore.Downloads._ID,
            MediaStore.Downloads.DISPLAY_NAME,
            MediaStore.Downloads.DATA
        )
        
        Log.d(TAG, "🔍 [readFileViaMediaStore] Querying MediaStore for: $BACKUP_FILENAME or $OLD_BACKUP_FILENAME")
        
        // No sort order is given, so the provider decides which row is first when both names
        // exist. Only the first row is read.
        context.contentResolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
                val fileId = cursor.getLong(idColumn)
                val uri = ContentUris.withAppendedId(collection, fileId)
                Log.d(TAG, "✅ [readFileViaMediaStore] Found file via query, ID: $fileId, URI: $uri")
                return readBackupText(uri)
            }
        }
        
        // 查询未找到时，扫描 Downloads 目录中的所有条目
        Log.d(TAG, "🔍 [readFileViaMediaStore] Query failed, trying to scan Downloads directory...")
        // A null selection returns every Downloads entry the app can see. This scan is the
        // fallback when the exact-name query returns no row.
        val scanSelection = null
        val scanSelectionArgs = null
        val scanProjection = arrayOf(MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME)
        
        context.contentResolver.query(collection, scanProjection, scanSelection, scanSelectionArgs, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME)
                val displayName = cursor.getString(nameColumn)
                
                if (displayName == BACKUP_FILENAME || displayName == OLD_BACKUP_FILENAME) {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
                    val fileId = cursor.getLong(idColumn)
                    val uri = ContentUris.withAppendedId(collection, fileId)
                    Log.d(TAG, "✅ [readFileViaMediaStore] Found file via scan, ID: $fileId, URI: $uri")
                    return readBackupText(uri)
                }
            }
        }
        
        // 查询和扫描均未找到备份文件
        throw Exception("Backup file not found in MediaStore. File may not be indexed yet or may not exist.")
    }

    /**
     * The whole file is read as one UTF-8 string. A null stream becomes an exception whose message
     * lacks "not found", so importData shows the other message.
     */
    private fun readBackupText(uri: Uri): String {
        return context.contentResolver.openInputStream(uri)?.use { input ->
            BufferedReader(InputStreamReader(input, Charsets.UTF_8)).use { reader ->
                reader.readText().also { content ->
                    Log.d(TAG, "✅ [readFileViaMediaStore] File read successfully, size: ${content.length} chars")
                }
            }
        } ?: throw Exception("Failed to open input stream from MediaStore URI: $uri")
    }

    /**
     * 通过 MediaStore 将备份内容写入 Downloads 目录
     */
    private fun writeFileViaMediaStore(content: String): File {
        // RELATIVE_PATH places the new entry in the public Downloads folder, and the MIME type
        // marks it as JSON.
        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, BACKUP_FILENAME)
            put(MediaStore.Downloads.MIME_TYPE, "application/json")
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        
        // 先删除可能存在的旧文件（无论新旧文件名）
        val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ? OR ${MediaStore.Downloads.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(BACKUP_FILENAME, OLD_BACKUP_FILENAME)
        // Matching rows under both names are deleted before the insert, so the new entry is the
        // only one carrying either name. The delete count is ignored.
        context.contentResolver.delete(collection, selection, selectionArgs)
        
        // If the insert returns null, an exception is thrown before anything is written.
        val uri = context.contentResolver.insert(collection, contentValues)
            ?: throw Exception("Failed to create file in MediaStore")
        
        Log.d(TAG, "📝 [writeFileViaMediaStore] File created, URI: $uri")
        
        // use closes the writer first, which flushes the buffered text before the stream closes. A
        // null stream throws, leaving an empty entry in place.
        context.contentResolver.openOutputStream(uri)?.use { outputStream ->
            BufferedWriter(OutputStreamWriter(outputStream, Charsets.UTF_8)).use { writer ->
                writer.write(content)
            }
        } ?: throw Exception("Failed to open output stream for MediaStore URI: $uri")
        
        // 返回一个表示路径的文件对象（实际文件路径可能无法直接访问，但内容已写入）
        return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), BACKUP_FILENAME)
    }

    /**
     * 通过 MediaStore 删除 Downloads 目录中的备份文件
     */
    private fun deleteFileViaMediaStore(): Boolean {
        // Returns false for a null cursor or any exception. It returns true even when no row
        // matched and nothing was deleted.
        return try {
            val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ? OR ${MediaStore.Downloads.DISPLAY_NAME} = ?"
            val selectionArgs = arrayOf(BACKUP_FILENAME, OLD_BACKUP_FILENAME)
            val projection = arrayOf(MediaStore.Downloads._ID)
            
            context.contentResolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
                    val fileId = cursor.getLong(idColumn)
                    val uri = ContentUris.withAppendedId(collection, fileId)
                    // Each matching row is deleted through its own id URI.
                    context.contentResolver.delete(uri, null, null)
                    Log.d(TAG, "🗑️ [deleteFileViaMediaStore] Deleted file ID: $fileId")
                }
            } ?: return false
            true
        } catch (e: Exception) {
            Log.e(TAG, "❌ [deleteFileViaMediaStore] Failed to delete file", e)
            false
        }
    }

    /**
     * 检查备份文件是否存在
     */
    fun hasBackupFile(): Boolean {
        return try {
            // On Android 10 and later, MediaStore is asked first. Any row with either name counts
            // as present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 使用 MediaStore API
                val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ? OR ${MediaStore.Downloads.DISPLAY_NAME} = ?"
                val selectionArgs = arrayOf(BACKUP_FILENAME, OLD_BACKUP_FILENAME)
                val projection = arrayOf(MediaStore.Downloads._ID)
                
                val exists = context.contentResolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
                    cursor.count > 0
                } ?: false
                
                Log.d(TAG, "🔍 [hasBackupFile] MediaStore query result: $exists")
                
                // MediaStore 未找到时，回退到 File API 检查
                if (!exists) {
                    val backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    // These literals equal BACKUP_FILENAME and OLD_BACKUP_FILENAME.
                    val file = File(backupDir, "0_Selrotec_Backup.json")
                    val oldFile = File(backupDir, "selrotec_backup.json")
                    val fileExists = file.exists() || oldFile.exists()
                    Log.d(TAG, "🔍 [hasBackupFile] Fallback to File API: $fileExists at $BACKUP_DIR folder")
                    fileExists
                } else {
                    exists
                }
            } else {
                // Android 9 及以下使用 File API
                val backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val file = File(backupDir, "0_Selrotec_Backup.json")
                val oldFile = File(backupDir, "selrotec_backup.json")
                val fileExists = file.exists() || oldFile.exists()
                Log.d(TAG, "🔍 [hasBackupFile] File exists: $fileExists in $BACKUP_DIR")
                fileExists
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ [hasBackupFile] Failed to check backup file", e)
            e.printStackTrace()
            false
        }
    }

    /**
     * 导出所有数据到加密的备份文件
     * @return 成功返回备份文件，失败返回错误
     */
    suspend fun exportData(): Result<File> = withContext(Dispatchers.IO) {
        try {
            // 1. 导出所有胶卷并清理 MediaStore URI（保存文件路径和Hash值）
            val originalFilmRolls = filmRepository.exportAllFilmRolls()
            val filmRolls = originalFilmRolls.map { roll ->
                cleanInvalidMediaStoreUris(roll)
            }
            Log.d(TAG, "📦 Exporting ${filmRolls.size} film rolls (cleaned MediaStore URIs)")

            // 2. 导出 WebDAV 账号配置
            val webdavAccount = webDAVAccountStore.loadAccount()
            // The password is read only when an account exists. Otherwise both WebDAV values are
            // null.
            val webdavPassword = if (webdavAccount != null) {
                webDAVAccountStore.passwordForCurrentAccount()
            } else {
                null
            }
            Log.d(TAG, "📦 WebDAV account: ${if (webdavAccount != null) "found" else "not found"}")

            // 3. 导出百度网盘授权数据
            val baiduAuthData = baiduAuthService.getAuthData()

            // 4. 导出设备授权 DeviceID（Debug 版本）
            val debugDeviceId = deviceAuthManager.getDebugDeviceId()

            // 5. 生成 Magix ID
            val magixId = SecurityUtils.appSignature(context)

            // 6. 组装 BackupData
            val exportDateStr = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault()).apply {
                timeZone = TimeZone.getDefault()
            }.format(Date())
            // version, buildType and versionCode are fixed values written as they stand.
            val backupData = BackupData(
                version = 1,
                exportedAt = exportDateStr,
                filmRolls = filmRolls,
                webdavAccount = webdavAccount,
                webdavPassword = webdavPassword,
                baiduAuthData = baiduAuthData,
                deviceId = debugDeviceId,
                buildType = "release",
                versionCode = 249,
                appSignature = magixId
            )

            // 7. 转换为 JSON
            val gsonWithExclude = GsonBuilder()
                .setPrettyPrinting()
                .create()
            val backupJson = gsonWithExclude.toJson(backupData)
            
            // 8. 加密 JSON
            val encryptedJson = "SELROTEC_ENC_V2_" + SecurityUtils.encrypt(backupJson, SecurityUtils.deriveDeviceKey(context))
            
            // 写入文件（Android 10+ 使用 MediaStore，否则使用 File API）
            val backupFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.d(TAG, "📝 [exportData] Using MediaStore API (Android 10+)")
                writeFileViaMediaStore(encryptedJson)
            } else {
                Log.d(TAG, "📝 [exportData] Using File API (Android 9-)")
                val backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // The result of mkdirs is ignored. If the folder still cannot be used, FileWriter
                // throws, and the catch below turns that into a failure Result.
                if (!backupDir.exists()) {
                    backupDir.mkdirs()
                }
                val file = File(backupDir, BACKUP_FILENAME)
                FileWriter(file).use { writer ->
                    writer.write(encryptedJson)
                }
                file
            }

            Log.d(TAG, "✅ Backup exported to: ${backupFile.absolutePath}")
            // Every failure in the steps above comes back as Result.failure rather than as a
            // thrown exception.
            Result.success(backupFile)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to export backup", e)
            Result.failure(e)
        }
    }

    /**
     * 从 Downloads 目录中的备份文件导入数据，成功后删除备份文件
     */
    suspend fun importData(): Result<ImportResult> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "📥 [importData] Starting import process...")
            // The source depends on the API level. There is no File fallback on Android 10 and
            // later.
            val json = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.d(TAG, "🔍 [importData] Trying MediaStore API first (Android 10+)")
                try {
                    readFileViaMediaStore()
                } catch (e: Exception) {
                    Log.w(TAG, "⚠️ [importData] MediaStore API failed: ${e.message}")
                    val message = e.message
                    // The branch depends on the "not found" text thrown by readFileViaMediaStore.
                    // Any other read error gets the second message with e.message appended.
                    val errorMessage = if (message != null && message.contains("not found")) {
                        "备份文件未找到。请确保文件已保存到 Downloads 目录，或使用设置中的手动导入功能。"
                    } else {
                        "无法访问备份文件。在 Android 10+ 上，请使用设置中的手动导入功能选择文件。错误: " + e.message
                    }
                    // return@withContext leaves the whole import early with a failure Result.
                    return@withContext Result.failure(IllegalStateException(errorMessage))
                }
            } else {
                val backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val file = File(backupDir, BACKUP_FILENAME)
                val oldFile = File(backupDir, OLD_BACKUP_FILENAME)
                // If both files exist, the current name is preferred over the older one.
                val backupFile = when {
                    file.exists() -> file
                    oldFile.exists() -> oldFile
                    else -> null
                }
                if (backupFile == null) {
                    Log.w(TAG, "📭 [importData] No backup file found in Downloads")
                    return@withContext Result.failure(IllegalStateException("Backup file not found in Downloads"))
                }
                FileInputStream(backupFile).use { input ->
                    BufferedReader(InputStreamReader(input, Charsets.UTF_8)).use { reader ->
                        reader.readText()
                    }
                }
            }

            Log.d(TAG, "📄 [importData] JSON length: ${json.length} characters")
            // Decrypting, parsing and applying the backup all happen in importDataFromJson.
            val result = importDataFromJson(json)
            // The file is deleted only on success, so a failed import leaves it in place to be
            // tried again.
            if (result.isSuccess) {
                // 导入成功后删除备份文件
                val deleted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deleteFileViaMediaStore()
                } else {
                    val backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    File(backupDir, BACKUP_FILENAME).delete()
                    File(backupDir, OLD_BACKUP_FILENAME).delete()
                    true
                }
                if (deleted) {
                    Log.d(TAG, "🗑️ [importData] Backup file deleted")
                } else {
                    Log.w(TAG, "⚠️ [importData] Failed to delete backup file")
                }
            }
            result
        } catch (e: Exception) {
            // Any unexpected exception, including one from reading the file, becomes a failure
            // Result.
            Log.e(TAG, "❌ [importData] Failed to import backup", e)
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * 导入备份 JSON 数据
     */
    internal suspend fun importDataFromJson(json: String): Result<ImportResult> = withContext(Dispatchers.IO) {
        // Runs importDataFromJsonTask on the IO dispatcher.
        importDataFromJsonTask(json)
    }

    /**
     * 根据文件路径查询 MediaStore 中的图片 URI
     */
    internal fun queryMediaStoreUriByPath(filePath: String): android.net.Uri? {
        // Looks for an exact match on the DATA column of the images collection. A path differing
        // only in prefix, such as a different storage mount, does not match.
        try {
            Log.d(TAG, "🔍 [queryMediaStoreUriByPath] Querying MediaStore for path: $filePath")
            
            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Images.Media._ID)
            val selection = "${MediaStore.Images.Media.DATA} = ?"
            val selectionArgs = arrayOf(filePath)
            
            Log.d(TAG, "🔍 [queryMediaStoreUriByPath] Query URI: $collection")
            Log.d(TAG, "🔍 [queryMediaStoreUriByPath] Selection: $selection")
            Log.d(TAG, "🔍 [queryMediaStoreUriByPath] SelectionArgs: ${selectionArgs.contentToString()}")
            
            val cursor = context.contentResolver.query(
                collection,
                projection,
                selection,
                selectionArgs,
                null
            )
            // A null cursor means no match.
            if (cursor == null) {
                Log.w(TAG, "⚠️ [queryMediaStoreUriByPath] Cursor is null for path: $filePath")
                return null
            }
            cursor.use {
                Log.d(TAG, "🔍 [queryMediaStoreUriByPath] Cursor count: ${cursor.count}")
                // Only the first matching row is used to build the id URI.
                if (cursor.moveToFirst()) {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    val id = cursor.getLong(idColumn)
                    val uri = ContentUris.withAppendedId(collection, id)
                    Log.d(TAG, "✅ [queryMediaStoreUriByPath] Found MediaStore URI: $uri (ID: $id)")
                    return uri
                } else {
                    // On a miss, the following scan only writes diagnostics. It never changes the
                    // null result.
                    Log.w(TAG, "⚠️ [queryMediaStoreUriByPath] No match found in MediaStore for path: $filePath")
                    
                    // 尝试查询所有图片，看看是否有类似路径的文件
                    Log.d(TAG, "🔍 [queryMediaStoreUriByPath] Attempting to find similar paths...")
                    context.contentResolver.query(
                        collection,
                        arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
                        null,
                        null,
                        null
                    )?.use { allCursor ->
                        var similarCount = 0
                        val fileNameFromPath = File(filePath).name
                        // The scan stops after logging five similar entries or at the end of the
                        // collection.
                        while (allCursor.moveToNext() && similarCount < 5) {
                            val dataColumn = allCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                            val existingPath = allCursor.getString(dataColumn)
                            val existingFileName = if (existingPath != null) File(existingPath).name else ""
                            // 查找文件名相似的路径
                            if (existingPath != null && (existingPath.contains(fileNameFromPath) || 
                                filePath.contains(existingFileName))) {
                                similarCount++
                                val idColumn = allCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                                val id = allCursor.getLong(idColumn)
                                Log.d(TAG, "🔍 [queryMediaStoreUriByPath] Similar path found: $existingPath (ID: $id)")
                            }
                        }
                        if (similarCount == 0) {
                            Log.d(TAG, "🔍 [queryMediaStoreUriByPath] No similar paths found")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ [queryMediaStoreUriByPath] Exception querying MediaStore by path: $filePath", e)
            e.printStackTrace()
        }
        // Every miss, null cursor and exception ends here with null.
        return null
    }

    /**
     * Returns the file's MD5 as 32 lowercase hex characters, or null for a missing file, a
     * directory or a read error.
     */
    internal fun calculateFileHash(filePath: String): String? {
        return try {
            val file = File(filePath)
            if (!file.exists() || !file.isFile) {
                Log.w(TAG, "⚠️ [calculateFileHash] File not found or not a file: $filePath")
                return null
            }
            
            val md5 = MessageDigest.getInstance("MD5")
            file.inputStream().use { inputStream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // The file is read in 8192-byte chunks. The also block stores the count so that
                // only the bytes actually read go into the digest.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    md5.update(buffer, 0, bytesRead)
                }
            }
            val hashBytes = md5.digest()
            // Each of the 16 digest bytes becomes two hex digits. Because a Byte is formatted as
            // unsigned, -1 becomes "ff".
            hashBytes.joinToString("") { "%02x".format(it) }.also {
                Log.d(TAG, "✅ [calculateFileHash] Calculated hash for $filePath: ${it.take(16)}...")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ [calculateFileHash] Failed to calculate hash for $filePath", e)
            null
        }
    }

    /**
     * Null or empty input returns null without a search.
     */
    internal fun extractHashFromAssetIdentifier(assetIdentifier: String?): String? {
        if (assetIdentifier.isNullOrEmpty()) {
            Log.d(TAG, "🔍 [extractHashFromAssetIdentifier] assetIdentifier is null or empty")
            return null
        }
        val hashIndex = assetIdentifier.indexOf("#hash:")
        return if (hashIndex >= 0) {
            val hashValue = assetIdentifier.substring(hashIndex + 6) // 跳过 "#hash:"
            Log.d(TAG, "✅ [extractHashFromAssetIdentifier] Extracted hash: ${hashValue.take(16)}... (from: ${assetIdentifier.take(80)}...)")
            hashValue
        } else {
            Log.d(TAG, "🔍 [extractHashFromAssetIdentifier] No hash prefix found in: ${assetIdentifier.take(80)}...")
            null
        }
    }

    /**
     * 根据文件Hash值匹配手机内的照片
     */
    internal suspend fun matchPhotoByHash(fileHash: String, photo: Photo): Photo? = withContext(Dispatchers.IO) {
        // On a match, the photo gets the identifier "<uri>#hash:<fileHash>" and status "synced".
        // With no match or on error, it returns null and the caller keeps the photo unchanged.
        try {
            Log.d(TAG, "🔍 [matchPhotoByHash] Searching for photo by hash: ${fileHash.take(16)}...")
            
            // findPhotoByHash may read and hash every image on the device, so this call can take
            // long.
            val photoUri = findPhotoByHash(fileHash)
            if (photoUri != null) {
                Log.d(TAG, "✅ [matchPhotoByHash] Found photo by hash: ${photoUri} for ${photo.id}")
                photo.copy(
                    assetIdentifier = "$photoUri#hash:$fileHash",
                    status = "synced"
                )
            } else {
                Log.w(TAG, "⚠️ [matchPhotoByHash] No match found for hash: ${fileHash.take(16)}...")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ [matchPhotoByHash] Failed to match photo by hash: ${fileHash.take(16)}...", e)
            null
        }
    }

    /**
     * 在媒体库中按文件Hash值查找照片 URI
     */
    internal suspend fun findPhotoByHash(targetHash: String): android.net.Uri? = withContext(Dispatchers.IO) {
        // Scans all images from newest to oldest by DATE_ADDED, hashes each file and returns the
        // first whose MD5 equals targetHash. Newer duplicates win.
        try {
            Log.d(TAG, "🔍 [findPhotoByHash] Starting search for hash: ${targetHash.take(16)}...")
            
            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
            )
            
            context.contentResolver.query(
                collection,
                projection,
                null,
                null,
                "${MediaStore.Images.Media.DATE_ADDED} DESC"
            )?.use { cursor ->
                var checkedCount = 0
                while (cursor.moveToNext()) {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    val id = cursor.getLong(idColumn)
                    
                    // Each row costs one extra query through queryFilePathByMediaStoreId and a
                    // full file read. Rows without a path are not counted in checkedCount.
                    val filePath = queryFilePathByMediaStoreId(id)
                    if (filePath != null) {
                        checkedCount++
                        val fileHash = calculateFileHash(filePath)
                        // A null hash from an unreadable file never equals targetHash, so that row
                        // is passed over.
                        if (fileHash == targetHash) {
                            val uri = ContentUris.withAppendedId(collection, id)
                            Log.d(TAG, "✅ [findPhotoByHash] Found match! ID: $id, Path: $filePath, URI: $uri (checked $checkedCount photos)")
                            return@withContext uri
                        }
                        // A progress log is written every 100 photos checked.
                        if (checkedCount % 100 == 0) {
                            Log.d(TAG, "🔍 [findPhotoByHash] Checked $checkedCount photos, still searching...")
                        }
                    }
                }
                Log.w(TAG, "⚠️ [findPhotoByHash] No match found after checking $checkedCount photos")
            }
            null
        } catch (e: Exception) {
            Log.e(TAG, "❌ [findPhotoByHash] Failed to search for hash: ${targetHash.take(16)}...", e)
            e.printStackTrace()
            null
        }
    }

    /**
     * 根据保存的文件路径匹配手机内的照片
     */
    internal suspend fun matchPhotoByFilePath(filePath: String, photo: Photo, fileHash: String? = null): Photo? = withContext(Dispatchers.IO) {
        // Matches through an exact DATA path lookup in queryMediaStoreUriByPath.
        try {
            Log.d(TAG, "🔍 [matchPhotoByFilePath] Matching photo by path: $filePath for photo ${photo.id}")
            
            val photoUri = queryMediaStoreUriByPath(filePath)
            if (photoUri != null) {
                Log.d(TAG, "✅ [matchPhotoByFilePath] Found photo by path: ${photoUri} for ${photo.id}")
                // A supplied hash is used as it is. Otherwise the file at filePath is hashed, and
                // if that fails the identifier gets no hash suffix.
                val currentFileHash = fileHash ?: calculateFileHash(filePath)
                val hashPrefix = if (currentFileHash != null) "#hash:$currentFileHash" else ""
                photo.copy(
                    assetIdentifier = "$photoUri$hashPrefix",
                    status = "synced"
                )
            } else {
                Log.w(TAG, "⚠️ [matchPhotoByFilePath] No match found for path: $filePath")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ [matchPhotoByFilePath] Failed to match photo by path: $filePath", e)
            null
        }
    }

    /**
     * 根据MediaStore ID查询文件路径
     */
    internal fun queryFilePathByMediaStoreId(mediaId: Long): String? {
        // Looks up the DATA column for one image id. Returns null for no row, a null cursor or an
        // exception.
        try {
            Log.d(TAG, "🔍 [queryFilePathByMediaStoreId] Querying file path for MediaStore ID: $mediaId")
            
            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Images.Media.DATA
            )
            val selection = "${MediaStore.Images.Media._ID} = ?"
            val selectionArgs = arrayOf(mediaId.toString())
            
            context.contentResolver.query(
                collection,
                projection,
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    val filePath = cursor.getString(dataColumn)
                    Log.d(TAG, "✅ [queryFilePathByMediaStoreId] Found file path: $filePath")
                    // DATA can itself be null for a row, so callers must still check for null.
                    return filePath
                } else {
                    Log.w(TAG, "⚠️ [queryFilePathByMediaStoreId] No file path found for MediaStore ID: $mediaId")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ [queryFilePathByMediaStoreId] Exception querying file path for MediaStore ID: $mediaId", e)
            e.printStackTrace()
        }
        return null
    }

    /**
     * 从用户选择的文件 URI 导入备份数据
     *
     * @param uri 文件 URI
     */
    suspend fun importDataFromUri(
        uri: Uri
    ): Result<ImportResult> = withContext(Dispatchers.IO) {
        // Runs importDataFromUriBody on the IO dispatcher.
        importDataFromUriBody(uri)
    }

    /**
     * 重新匹配手机内无法访问的照片
     */
    suspend fun tryRematchLocalPhotos(rollId: String?): Int = withContext(Dispatchers.IO) {
        // Runs tryRematchLocalPhotosTask on the IO dispatcher and returns its match count.
        tryRematchLocalPhotosTask(rollId)
    }

    /**
     * Local photos whose MediaStore URI still opens get it back as their URL; those whose URI no
     * longer opens are looked up again by the file path kept in fileName (by the hash kept in
     * assetIdentifier once that file is gone), or by that hash alone. Returns how many the look-up
     * matched.
     */
    private suspend fun tryRematchLocalPhotosTask(rollId: String?): Int {
        // A TypeToken subclass that gives Gson the List<Photo> element type.
        val type = TryRematchLocalPhotosPhotosType().type
        // A null rollId means every roll. An unknown id gives an empty list, so the result is 0.
        val rolls = if (rollId != null) listOfNotNull(filmRepository.getFilmRollByIdSuspend(rollId)) else filmRepository.exportAllFilmRolls()
        var matched = 0
        for (roll in rolls) {
            // A roll whose photos cannot be parsed, or parse to null, is skipped without being
            // written.
            val photos = try { gson.fromJson<List<Photo>>(roll.photosJson, type) ?: continue } catch (e: Exception) { continue }
            var changed = false
            val updated = photos.map { photo ->
                val assetId = photo.assetIdentifier
                if (photo.url.isNotEmpty() || assetId == null || !assetId.startsWith("content://media/")) return@map photo
                // The "#hash:..." suffix is stripped to get the bare URI for the readability
                // check.
                val source = assetId.split("#")[0]
                // A URI that still opens has its url restored. This marks the roll as changed, but
                // it is not counted in matched.
                if (isReadable(Uri.parse(source))) return@map photo.copy(url = source).also { changed = true }
                val hash = extractHashFromAssetIdentifier(assetId)
                // An absolute path in fileName sends the photo to matchPhotoByFilePathBody with
                // the extracted hash. Otherwise matchPhotoByHashBody is used when a hash exists.
                // With neither a path nor a hash, the photo stays as it is.
                val rematched = if (photo.fileName.startsWith("/")) matchPhotoByFilePathBody(photo.fileName, photo, hash)
                    else hash?.let { matchPhotoByHashBody(it, photo) }
                if (rematched == null) return@map photo
                matched++
                changed = true
                rematched
            }
            // A roll is written back only when at least one of its photos was restored or
            // re-matched.
            if (changed) filmRepository.updateFilmRoll(roll.copy(photosJson = gson.toJson(updated)))
        }
        Log.d(TAG, "🔍 [tryRematchLocalPhotos] rematched $matched photos")
        return matched
    }

    /**
     * The file descriptor is opened read-only and closed at once by use. A null descriptor or any
     * exception means the URI is not readable.
     */
    private fun isReadable(uri: Uri): Boolean = try {
        context.contentResolver.openFileDescriptor(uri, "r")?.use { true } ?: false
    } catch (e: Exception) {
        false
    }

}
