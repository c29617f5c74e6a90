package com.selrotec.data.migration

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.selrotec.R
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.repository.FilmRepository
import com.google.gson.Gson
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.MigrationResult
import unnamed.PhotoImportCoroutine
import android.net.Uri
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import java.io.IOException

/**
 * 引用模式 -> 复制模式的历史照片迁移 Worker
 * 
 * 后台批量将已通过引用方式导入的照片复制到应用内部存储。
 */
@HiltWorker
class ReferenceToCopyMigrationWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val filmRollDao: FilmRollDao,
    private val filmRepository: FilmRepository,
    private val gson: Gson
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            try {
                val result = runReferenceToCopyMigration(applicationContext)
                
                // 显示迁移结果通知
                showMigrationResult(result)
                
                Result.success()
            } catch (e: Exception) {
                // Only exceptions that escape the per-photo IOException handler land here, and
                // rolls already saved earlier in the loop stay saved.
                Result.failure()
            }
        }
    }
    
    /**
     * Copies every photo still referenced by a content URI into app storage, roll by roll, as
     * the copy import mode stores new photos. Stops copying once the storage runs full.
     */
    private suspend fun runReferenceToCopyMigration(context: Context): MigrationResult {
        // The counters run across all rolls, so the result describes the whole run rather than
        // only the last roll.
        var copied = 0
        var skipped = 0
        var failed = 0
        var storageFull = false
        for (roll in filmRollDao.getAllFilmRollsOnce()) {
            val photos: List<Photo> = try {
                // A roll whose JSON decodes to null or fails to parse is skipped and adds nothing
                // to any count.
                gson.fromJson<List<Photo>>(roll.photosJson, FilmRollEntity.photosListType) ?: continue
            } catch (e: Exception) {
                continue
            }
            var changed = false
            val updated = photos.map { photo ->
                if (storageFull || !photo.url.startsWith("content://")) return@map photo
                try {
                    val path = PhotoImportCoroutine.copyImage(context, Uri.parse(photo.url), photo.id, photo.fileName)
                    // A null path counts as skipped rather than failed, so on its own it does not
                    // make the run unsuccessful.
                    if (path == null) {
                        skipped++
                        photo
                    } else {
                        copied++
                        changed = true
                        photo.copy(url = path, assetIdentifier = "copy:${photo.url}")
                    }
                } catch (e: IOException) {
                    failed++
                    storageFull = e.message?.contains("ENOSPC") == true
                    photo
                }
            }
            // The whole photo list is re-serialised, unchanged photos included, and saved only if
            // some photo was copied.
            if (changed) filmRepository.updateFilmRoll(roll.copy(photosJson = gson.toJson(updated)))
        }
        // success is false whenever any copy threw. This includes a storage-full stop, because
        // that path also increments failed.
        return MigrationResult(success = failed == 0, copiedCount = copied, skippedCount = skipped, failedCount = failed, storageFull = storageFull)
    }

    /**
     * 显示迁移结果通知
     */
    fun showMigrationResult(result: MigrationResult) {
        // No notification is posted when no photo was attempted, for example when every photo is
        // already local.
        if (result.copiedCount == 0 && result.skippedCount == 0 && result.failedCount == 0) return
        
        val channelId = "reference_to_copy_migration"
        val context = applicationContext
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        
        // 确保渠道存在
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // The channel is created only if it is absent, and low importance posts it without
            // sound.
            val channel = android.app.NotificationChannel(
                channelId,
                "历史照片复制",
                android.app.NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "将引用模式导入的照片复制到应用内"
            }
            notificationManager.createNotificationChannel(channel)
        }
        
        val notificationManager2 = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // A comma is added only when an earlier part exists. For example, 3 copied, 0 skipped and
        // 2 failed gives two parts with one comma between them. The storage-full note is appended
        // with no separator.
        val text = buildString {
            if (result.copiedCount > 0) append("已复制 ${result.copiedCount} 张")
            if (result.skippedCount > 0) {
                if (isNotEmpty()) append("，")
                append("${result.skippedCount} 张相册引用已失效已跳过")
            }
            if (result.failedCount > 0) {
                if (isNotEmpty()) append("，")
                append("${result.failedCount} 张失败")
            }
            if (result.storageFull) append("（存储空间不足）")
        }
        
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("历史照片复制完成")
            .setContentText(text.ifBlank { "处理完成" })
            .setAutoCancel(true)
            .build()
        
        // With a fixed ID, a later run replaces this notification instead of adding a second one.
        notificationManager2.notify(5377037, notification)
    }
}
