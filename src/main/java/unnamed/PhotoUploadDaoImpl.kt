package unnamed

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import com.selrotec.data.local.dao.PhotoUploadDao
import com.selrotec.data.local.entity.PhotoUploadTask
import java.util.concurrent.Callable

/**
 * The photo upload queue in the `photo_upload_queue` table. A task is pending, uploading,
 * completed, failed, quota_exceeded or cancelled; the active ones are pending or uploading.
 */
class PhotoUploadDaoImpl(private val db: RoomDatabase) : PhotoUploadDao {

    private fun read(cursor: Cursor): PhotoUploadTask {
        fun col(name: String) = cursor.getColumnIndexOrThrow(name)
        return PhotoUploadTask(
            photoId = cursor.getString(col("photoId")),
            filmRollId = cursor.getString(col("filmRollId")),
            sourcePath = cursor.getString(col("sourcePath")),
            sourceType = cursor.getString(col("sourceType")),
            fileSize = cursor.getLong(col("fileSize")),
            mimeType = cursor.getString(col("mimeType")),
            status = cursor.getString(col("status")),
            cloudKey = col("cloudKey").let { if (cursor.isNull(it)) null else cursor.getString(it) },
            retryCount = cursor.getInt(col("retryCount")),
            lastError = col("lastError").let { if (cursor.isNull(it)) null else cursor.getString(it) },
            createdAt = cursor.getLong(col("createdAt")),
            updatedAt = cursor.getLong(col("updatedAt")),
            fileName = cursor.getString(col("fileName")),
        )
    }

    private fun queryTasks(sql: String, vararg args: Any?): List<PhotoUploadTask> =
        db.query(SimpleSQLiteQuery(sql, args)).use { c -> ArrayList<PhotoUploadTask>().also { while (c.moveToNext()) it.add(read(c)) } }

    private fun queryInt(sql: String, vararg args: Any?): Int =
        db.query(SimpleSQLiteQuery(sql, args)).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

    private suspend fun <T> reading(block: () -> T): T = CoroutinesRoom.execute(db, false, Callable { block() })

    private suspend fun write(sql: String, vararg args: Any?) {
        CoroutinesRoom.execute(db, true, Callable { db.openHelper.writableDatabase.execSQL(sql, args) })
    }

    private fun insertRow(task: PhotoUploadTask) {
        db.openHelper.writableDatabase.execSQL(
            "INSERT OR REPLACE INTO `photo_upload_queue` (`photoId`,`filmRollId`,`sourcePath`,`sourceType`,`fileSize`,`mimeType`,`status`,`cloudKey`,`retryCount`,`lastError`,`createdAt`,`updatedAt`,`fileName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
            arrayOf<Any?>(
                task.photoId, task.filmRollId, task.sourcePath, task.sourceType, task.fileSize, task.mimeType, task.status,
                task.cloudKey, task.retryCount, task.lastError, task.createdAt, task.updatedAt, task.fileName,
            )
        )
    }

    override suspend fun getByStatus(status: String, limit: Int): List<PhotoUploadTask> = reading {
        queryTasks("SELECT * FROM photo_upload_queue WHERE status = ? ORDER BY createdAt ASC LIMIT ?", status, limit)
    }

    override suspend fun getAllNonCompleted(): List<PhotoUploadTask> = reading {
        queryTasks("SELECT * FROM photo_upload_queue WHERE status != ? ORDER BY createdAt ASC", "completed")
    }

    override suspend fun getByPhotoId(photoId: String): PhotoUploadTask? = reading {
        queryTasks("SELECT * FROM photo_upload_queue WHERE photoId = ? LIMIT 1", photoId).firstOrNull()
    }

    override suspend fun countPending(): Int = reading {
        queryInt("SELECT COUNT(*) FROM photo_upload_queue WHERE status = ?", "pending")
    }

    override suspend fun countPendingByFilmRoll(filmRollId: String): Int = reading {
        queryInt("SELECT COUNT(*) FROM photo_upload_queue WHERE status = ? AND filmRollId = ?", "pending", filmRollId)
    }

    override fun observeActiveTasks(): Flow2<List<PhotoUploadTask>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("photo_upload_queue"), Callable {
            queryTasks("SELECT * FROM photo_upload_queue WHERE status IN (?, ?) ORDER BY createdAt ASC", "pending", "uploading")
        })

    override suspend fun countByStatus(status: String): Int = reading {
        queryInt("SELECT COUNT(*) FROM photo_upload_queue WHERE status = ?", status)
    }

    override suspend fun insert(task: PhotoUploadTask) {
        CoroutinesRoom.execute(db, true, Callable { insertRow(task) })
    }

    override suspend fun insertAll(tasks: List<PhotoUploadTask>) {
        CoroutinesRoom.execute(db, true, Callable { tasks.forEach { insertRow(it) } })
    }

    override suspend fun updateStatus(photoId: String, status: String, now: Long) =
        write("UPDATE photo_upload_queue SET status = ?, updatedAt = ? WHERE photoId = ?", status, now, photoId)

    override suspend fun updateCompleted(photoId: String, cloudKey: String, now: Long) =
        write("UPDATE photo_upload_queue SET status = ?, cloudKey = ?, lastError = NULL, updatedAt = ? WHERE photoId = ?", "completed", cloudKey, now, photoId)

    override suspend fun incrementRetry(photoId: String, error: String, now: Long) =
        write("UPDATE photo_upload_queue SET retryCount = retryCount + 1, lastError = ?, updatedAt = ? WHERE photoId = ?", error, now, photoId)

    override suspend fun requeueFailed(now: Long) {
        RoomTransactionUtils.runInTransaction(db, PhotoQueueUpdate(now, 5), false, true)
    }

    override suspend fun requeueQuotaExceeded(now: Long) {
        RoomTransactionUtils.runInTransaction(db, PhotoQueueUpdate(now, 3), false, true)
    }

    override suspend fun requeueFailedUnderRetryLimit(maxRetries: Int, now: Long) =
        write("UPDATE photo_upload_queue SET status = 'pending', retryCount = 0, lastError = NULL, updatedAt = ? WHERE status = 'failed' AND retryCount < ?", now, maxRetries)

    override suspend fun clearCompleted() = write("DELETE FROM photo_upload_queue WHERE status = ?", "completed")

    override suspend fun deleteByStatus(status: String) = write("DELETE FROM photo_upload_queue WHERE status = ?", status)

    override suspend fun cancel(photoId: String) = write("DELETE FROM photo_upload_queue WHERE photoId = ?", photoId)

    override suspend fun cancelByFilmRoll(filmRollId: String) = write("DELETE FROM photo_upload_queue WHERE filmRollId = ?", filmRollId)

    override suspend fun resetStaleUploadingToPending(staleBefore: Long, now: Long) =
        write("UPDATE photo_upload_queue SET status = 'pending', updatedAt = ? WHERE status = 'uploading' AND updatedAt < ?", now, staleBefore)

    override suspend fun resetAllUploadingToPending(now: Long) {
        RoomTransactionUtils.runInTransaction(db, PhotoQueueUpdate(now, 4), false, true)
    }

    override suspend fun revertUploadingToPending(photoId: String, now: Long) =
        write("UPDATE photo_upload_queue SET status = 'pending', updatedAt = ? WHERE photoId = ? AND status = ?", now, photoId, "uploading")

    override suspend fun updateFileSize(photoId: String, fileSize: Long, now: Long) =
        write("UPDATE photo_upload_queue SET fileSize = ?, updatedAt = ? WHERE photoId = ?", fileSize, now, photoId)

    override suspend fun clearActive() = write("DELETE FROM photo_upload_queue WHERE status IN (?, ?)", "pending", "uploading")
}
