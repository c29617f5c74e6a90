/*
 * Restores app data from a backup string. It strips a recognised prefix and decrypts the rest,
 * parses the result into BackupData with gson, then runs a chain of checks: version code, build
 * type, signature, format version and cloud accounts. Any failed check returns Result.failure
 * before anything is imported. Only after all checks pass are the film rolls cleaned, passed to
 * filmRepository.importFilmRolls and rematched against local photos roll by roll. WebDAV
 * credentials, the device ID and Baidu auth data are restored last, and the outer try turns any
 * uncaught exception into Result.failure.
 */
package com.selrotec.data.backup

import android.util.Log

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

import unnamed.SecurityUtils
import kotlinx.coroutines.flow.first

/**
 * Problems are reported through the returned Result rather than thrown, because the outer catch
 * converts every Exception into Result.failure.
 */
internal suspend fun BackupService.importDataFromJsonTask(json: String): Result<BackupService.ImportResult> {
    return try {
        // With this fixed value isRelease is true, so the build-type and signature checks below
        // apply.
        val currentBuildType = "release"
        val isRelease = currentBuildType == "release"
        // Holds the text handed to gson. It stays as the raw input for unprefixed backups and is
        // replaced by the decrypted text for prefixed ones.
        var jsonToParse = json

        // The V2 prefix must be tested first because it also starts with the shorter legacy
        // prefix. In the reverse order a V2 backup would lose only the legacy prefix, and
        // decryption would receive text still beginning with V2_.
        if (json.startsWith("SELROTEC_ENC_V2_")) {
            Log.d("BackupService", "🔐 [importDataFromJson] Detected V2 encrypted backup (App internal key)")
            try {
                val encrypted = json.substring("SELROTEC_ENC_V2_".length)
                val key = SecurityUtils.deriveDeviceKey(context)
                // Any exception from key derivation or decryption maps to a fixed message and
                // returns before parsing, so undecryptable data never reaches gson.
                jsonToParse = SecurityUtils.decrypt(encrypted, key)
            } catch (e: Exception) {
                Log.e("BackupService", "❌ [importDataFromJson] V2 decryption failed")
                return Result.failure(IllegalStateException("备份文件解析失败，可能已被篡改或应用签名不一致。"))
            }
        } else if (json.startsWith("SELROTEC_ENC_")) {
            Log.d("BackupService", "🔐 [importDataFromJson] Detected legacy encrypted backup (Device-based)")
            try {
                val encrypted = json.substring("SELROTEC_ENC_".length)
                val key = SecurityUtils.deriveDeviceKey(context)
                jsonToParse = SecurityUtils.decrypt(encrypted, key)
            } catch (e: Exception) {
                Log.e("BackupService", "❌ [importDataFromJson] Legacy decryption failed")
                return Result.failure(IllegalStateException("备份文件解析失败，当前签名无法读取该备份。"))
            }
        } else {
            // Input without either prefix is parsed exactly as received.
            Log.w("BackupService", "⚠️ [importDataFromJson] Detected plain text backup (Legacy)")
        }

        val backupData = try {
            // Malformed or non-JSON text lands in the catch, and the return there exits the whole
            // function with a format error.
            gson.fromJson(jsonToParse, BackupData::class.java)
        } catch (e: Exception) {
            Log.e("BackupService", "❌ [importDataFromJson] JSON parse error", e)
            return Result.failure(IllegalStateException("备份文件格式不符合要求。"))
        }

        Log.d("BackupService", "📦 [importDataFromJson] Backup metadata: version=${backupData.version}, build=${backupData.buildType}")

        // Rejects backups whose versionCode exceeds 249, so 250 fails while 249 passes. A
        // versionCode of 0 or below skips the check entirely.
        if (backupData.versionCode > 0 && backupData.versionCode > 249) {
            Log.e("BackupService", "❌ [importDataFromJson] Version conflict: Backup(${backupData.versionCode}) > Current(249)")
            return Result.failure(IllegalStateException("备份文件来自更高版本的 App，为了数据安全请先更新应用。"))
        }

        if (isRelease) {
            // Any buildType other than release is refused, and a null buildType fails this
            // comparison too.
            if (backupData.buildType != "release") {
                Log.e("BackupService", "❌ [importDataFromJson] Release build blocked ${backupData.buildType} data")
                return Result.failure(IllegalStateException("安全拦截：正式版无法导入来自测试版或开发版的数据备份。"))
            }
            val currentSignature = SecurityUtils.appSignature(context)
            // A backup with a null or empty signature is accepted; only a present signature that
            // differs from the current one is refused.
            if (!backupData.appSignature.isNullOrEmpty() && backupData.appSignature != currentSignature) {
                Log.e("BackupService", "❌ [importDataFromJson] Signature mismatch")
                return Result.failure(IllegalStateException("备份文件签名校验失败，无法在正式版中导入。"))
            }
        } else {
            if (backupData.buildType == "debug" || backupData.buildType == "beta") {
                Log.d("BackupService", "💡 [importDataFromJson] Cross-import allowed: ${backupData.buildType} -> release")
            }
        }

        // The format version must be exactly 1. This test runs after the build checks, so their
        // messages take precedence when both fail.
        if (backupData.version != 1) return Result.failure(IllegalStateException("不支持的备份版本: ${backupData.version}"))

        val currentDeviceId = deviceAuthManager.getDebugDeviceId()
        // A different device is only logged here; the backup's ID is restored further down if the
        // backup was encrypted.
        if (!backupData.deviceId.isNullOrBlank() && backupData.deviceId != currentDeviceId) {
            Log.w("BackupService", "⚠️ [importDataFromJson] Import from different device: ${backupData.deviceId} -> $currentDeviceId")
        }

        // 🔍 预检：检查备份数据是否包含云端照片
        Log.d("BackupService", "🔍 [importDataFromJson] Checking for cloud photos in backup data...")
        // The account checks run before importFilmRolls is reached, so a backup needing an
        // unavailable cloud account returns without importing any rolls.
        val cloudPhotoCheck = checkCloudPhotoRequirements(backupData)

        if (cloudPhotoCheck.hasCloudPhotos) {
            Log.d("BackupService", "☁️ [importDataFromJson] Backup contains cloud photos: baidu=${cloudPhotoCheck.hasBaiduPhotos}, webdav=${cloudPhotoCheck.hasWebDAVPhotos}")
            
            val missingAccounts = mutableListOf<String>()
            
            // 检查百度网盘账户
            if (cloudPhotoCheck.hasBaiduPhotos) {
                // first() takes the current value of the authentication flow. Baidu counts as
                // available if the user is logged in now or the backup carries an access_token,
                // which is restored near the end.
                val isBaiduAuthed = baiduAuthService.isAuthenticated().first() ||
                    backupData.baiduAuthData?.get("access_token") != null
                if (!isBaiduAuthed) {
                    missingAccounts.add("百度网盘")
                    Log.w("BackupService", "⚠️ [importDataFromJson] Backup contains Baidu photos but user is not logged in")
                } else {
                    Log.d("BackupService", "✅ [importDataFromJson] Baidu account is logged in")
                }
            }
            
            // 检查 WebDAV 账户
            if (cloudPhotoCheck.hasWebDAVPhotos) {
                val webdavAccount = webDAVAccountStore.loadAccount()
                // WebDAV is satisfied by either a stored account or a backup account with a
                // non-blank password, the same condition under which the backup account is saved
                // later.
                val backupHasWebdav = backupData.webdavAccount != null && !backupData.webdavPassword.isNullOrBlank()
                if (webdavAccount == null && !backupHasWebdav) {
                    missingAccounts.add("WebDAV")
                    Log.w("BackupService", "⚠️ [importDataFromJson] Backup contains WebDAV photos but user is not logged in")
                } else {
                    Log.d("BackupService", "✅ [importDataFromJson] WebDAV account is logged in: ${webdavAccount?.baseURLString}")
                }
            }
            
            // 如果有缺失的账户，返回错误
            if (missingAccounts.isNotEmpty()) {
                // Missing account names are joined with 、 so that both Baidu and WebDAV can be
                // listed in one message when neither is available.
                val accountNames = missingAccounts.joinToString("、")
                val errorMessage = "备份数据包含云端照片，但您尚未登录以下账户：$accountNames。\n\n请先在设置中登录相应的云端账户，然后再导入备份。"
                Log.e("BackupService", "❌ [importDataFromJson] $errorMessage")
                return Result.failure(IllegalStateException(errorMessage))
            }
        } else {
            Log.d("BackupService", "✅ [importDataFromJson] Backup contains only local photos, no cloud account required")
        }

        Log.d("BackupService", "📥 [importDataFromJson] Importing ${backupData.filmRolls.size} film rolls...")
        try {
            Log.d("BackupService", "📥 [importDataFromJson] Starting to clean and import ${backupData.filmRolls.size} film rolls...")
            // mapIndexed yields exactly one cleaned roll per backup roll, in order, so
            // cleanedRolls.size equals backupData.filmRolls.size, which the result count uses.
            val cleanedRolls = backupData.filmRolls.mapIndexed { index, roll ->
                Log.d("BackupService", "📥 [importDataFromJson] Cleaning roll[$index] id=${roll.id}, name=${roll.name}, photoCount=${roll.photoCount}")
                val cleaned = cleanInvalidMediaStoreUris(roll)
                // 统计清理后的照片情况
                val photoType = object : TypeToken<List<Photo>>() {}.type
                try {
                    val photos = gson.fromJson<List<Photo>>(cleaned.photosJson, photoType) ?: emptyList()
                    var emptyUrlCount = 0
                    var hasFileNameCount = 0
                    var invalidStatusCount = 0
                    photos.forEach { photo ->
                        if (photo.url.isEmpty()) {
                            emptyUrlCount++
                        }
                        if (photo.fileName.isNotEmpty()) {
                            hasFileNameCount++
                        }
                        if (photo.status == "failed") {
                            invalidStatusCount++
                        }
                    }
                    Log.d("BackupService", "📥 [importDataFromJson] Roll[$index] After cleaning: emptyUrl=$emptyUrlCount, hasFileName=$hasFileNameCount, failedStatus=$invalidStatusCount")
                } catch (e: Exception) {
                    Log.w("BackupService", "⚠️ [importDataFromJson] Failed to parse cleaned photos for roll[$index]", e)
                }
                cleaned
            }.toMutableList()
            // Rolls are imported before rematching because the verification below reads each roll
            // back from filmRepository by its id.
            filmRepository.importFilmRolls(cleanedRolls)
            Log.d("BackupService", "✅ [importDataFromJson] Film rolls imported successfully")

            // 尝试重新匹配本地照片
            Log.d("BackupService", "🔍 [importDataFromJson] Attempting to rematch local photos for ${cleanedRolls.size} rolls...")
            var totalRematched = 0
            cleanedRolls.forEachIndexed { index, roll ->
                Log.d("BackupService", "🔍 [importDataFromJson] Rematching roll[$index] id=${roll.id}...")
                // Each roll's rematch count is added to the total, which only decides which
                // summary message is logged.
                val rematched = tryRematchLocalPhotos(roll.id)
                totalRematched += rematched
                Log.d("BackupService", "🔍 [importDataFromJson] Roll[$index] matched $rematched photos")

                // 验证匹配后的照片数据
                val photoType = object : TypeToken<List<Photo>>() {}.type
                try {
                    // Reading the roll back shows its stored state after rematch. A missing roll
                    // is skipped, and errors in this check only produce a warning.
                    val updatedRoll = filmRepository.getFilmRollByIdSuspend(roll.id)
                    if (updatedRoll != null) {
                        val photos = gson.fromJson<List<Photo>>(updatedRoll.photosJson, photoType) ?: emptyList()
                        val readyCount = photos.count { it.status == "ready" && it.url.isNotEmpty() }
                        val failedCount = photos.count { it.status == "failed" }
                        val mediaStoreCount = photos.count { photo ->
                            val assetId = photo.assetIdentifier
                            // Counts photos whose assetIdentifier is a MediaStore content URI; the
                            // == true test excludes null and empty ids.
                            assetId?.isNotEmpty() == true && assetId.startsWith("content://media/")
                        }
                        Log.d("BackupService", "📊 [importDataFromJson] Roll[$index] After rematch: ready=$readyCount, failed=$failedCount, hasMediaStoreAssetId=$mediaStoreCount")
                    }
                } catch (e: Exception) {
                    Log.w("BackupService", "⚠️ [importDataFromJson] Failed to verify rematch result for roll[$index]", e)
                }
            }
            
            if (totalRematched > 0) {
                Log.d("BackupService", "✅ [importDataFromJson] Successfully rematched $totalRematched local photos")
            } else {
                Log.w("BackupService", "⚠️ [importDataFromJson] No local photos could be rematched (files may not exist or paths may have changed)")
            }
        } catch (e: Exception) {
            Log.e("BackupService", "❌ [importDataFromJson] Failed to import film rolls", e)
            e.printStackTrace()
            // Rethrowing sends the failure to the outer catch, which returns it as Result.failure.
            throw e
        }

        var webdavImported = false
        // From here on, a failed credential restore is logged and only leaves the matching flag
        // false, so the import can still succeed.
        if (backupData.webdavAccount != null && !backupData.webdavPassword.isNullOrBlank()) {
            try {
                webDAVAccountStore.saveAccount(backupData.webdavAccount, backupData.webdavPassword)
                webdavImported = true
                Log.d("BackupService", "✅ [importDataFromJson] WebDAV account imported")
            } catch (e: Exception) {
                Log.e("BackupService", "❌ [importDataFromJson] Failed to import WebDAV account", e)
                e.printStackTrace()
            }
        } else {
            Log.d("BackupService", "ℹ️ [importDataFromJson] No WebDAV account to import")
        }

        var baiduImported = false
        
        // 导入设备 ID（跨设备迁移：加密备份且不同设备时恢复）
        if (!backupData.deviceId.isNullOrBlank() && 
            backupData.deviceId != currentDeviceId && 
            json.startsWith("SELROTEC_ENC_")) {
            // The prefix test matches both V2 and legacy backups, since the V2 prefix begins with
            // the legacy one, so plain backups never restore the device ID. This call has no local
            // catch, so an exception here makes the whole result a failure even though the rolls
            // are already imported.
            deviceAuthManager.restoreDebugDeviceId(backupData.deviceId)
            Log.d("BackupService", "✅ [importDataFromJson] Device ID restored from encrypted backup: ${backupData.deviceId}")
        }
        
        // Baidu auth is restored only when an access_token is present, which matches the earlier
        // check that accepted the backup's token in place of a live login.
        if (backupData.baiduAuthData != null && backupData.baiduAuthData.get("access_token") != null) {
            try {
                baiduAuthService.restoreAuthData(backupData.baiduAuthData)
                baiduImported = true
                Log.d("BackupService", "✅ [importDataFromJson] Baidu auth data imported")
            } catch (e: Exception) {
                Log.e("BackupService", "❌ [importDataFromJson] Failed to import Baidu auth data", e)
            }
        }

        // filmRollCount is the number of rolls in the backup, not the number of rematched photos.
        val result = BackupService.ImportResult(backupData.filmRolls.size, webdavImported, baiduImported)
        Log.d("BackupService", "✅ [importDataFromJson] Import completed: ${result.filmRollCount} rolls, WebDAV: ${result.webdavImported}")
        Result.success(result)
    } catch (e: Exception) {
        Log.e("BackupService", "❌ [importDataFromJson] Failed to import backup", e)
        e.printStackTrace()
        Result.failure(e)
    }
}
