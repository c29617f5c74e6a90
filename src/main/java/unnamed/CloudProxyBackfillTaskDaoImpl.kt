package unnamed

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.entity.CloudProxyBackfillTask
import java.util.concurrent.Callable

/** The proxy back-fill queue in the `cloud_proxy_backfill_tasks` table. */
class CloudProxyBackfillTaskDaoImpl(private val db: RoomDatabase) : CloudProxyBackfillTaskDao {

    private fun read(c: Cursor): CloudProxyBackfillTask {
        fun col(name: String) = c.getColumnIndexOrThrow(name)
        fun text(name: String) = col(name).let { if (c.isNull(it)) null else c.getString(it) }
        return CloudProxyBackfillTask(
            photoId = c.getString(col("photoId")),
            filmRollId = c.getString(col("filmRollId")),
            sourceCloudKey = c.getString(col("sourceCloudKey")),
            status = c.getString(col("status")),
            metadataCandidate = c.getLong(col("metadataCandidate")) != 0L,
            serverFallbackCandidate = c.getLong(col("serverFallbackCandidate")) != 0L,
            serverSignalReason = text("serverSignalReason"),
            sourceContentType = text("sourceContentType"),
            sourceFileName = text("sourceFileName"),
            fingerprintMimeType = text("fingerprintMimeType"),
            expectedFileSize = col("expectedFileSize").let { if (c.isNull(it)) null else c.getLong(it) },
            attemptCount = c.getInt(col("attemptCount")),
            nextAttemptAt = c.getLong(col("nextAttemptAt")),
            lastErrorType = text("lastErrorType"),
            lastErrorMessage = text("lastErrorMessage"),
            downloadedOriginalPath = text("downloadedOriginalPath"),
            generatedProxyPath = text("generatedProxyPath"),
            pendingThumbCloudKey = text("pendingThumbCloudKey"),
            createdAt = c.getLong(col("createdAt")),
            updatedAt = c.getLong(col("updatedAt")),
        )
    }

    private suspend fun tasks(sql: String, vararg args: Any?): List<CloudProxyBackfillTask> =
        CoroutinesRoom.execute(db, false, Callable {
            db.query(SimpleSQLiteQuery(sql, args)).use { c -> ArrayList<CloudProxyBackfillTask>().also { while (c.moveToNext()) it.add(read(c)) } }
        })

    private suspend fun write(sql: String, vararg args: Any?) {
        CoroutinesRoom.execute(db, true, Callable { db.openHelper.writableDatabase.execSQL(sql, args) })
    }

    private fun row(t: CloudProxyBackfillTask): Array<Any?> = arrayOf(
        t.photoId, t.filmRollId, t.sourceCloudKey, t.status, if (t.metadataCandidate) 1 else 0, if (t.serverFallbackCandidate) 1 else 0,
        t.serverSignalReason, t.sourceContentType, t.sourceFileName, t.fingerprintMimeType, t.expectedFileSize, t.attemptCount,
        t.nextAttemptAt, t.lastErrorType, t.lastErrorMessage, t.downloadedOriginalPath, t.generatedProxyPath, t.pendingThumbCloudKey,
        t.createdAt, t.updatedAt,
    )

    override suspend fun enqueue(task: CloudProxyBackfillTask) = write(
        "INSERT OR IGNORE INTO `cloud_proxy_backfill_tasks` (`photoId`,`filmRollId`,`sourceCloudKey`,`status`,`metadataCandidate`,`serverFallbackCandidate`,`serverSignalReason`,`sourceContentType`,`sourceFileName`,`fingerprintMimeType`,`expectedFileSize`,`attemptCount`,`nextAttemptAt`,`lastErrorType`,`lastErrorMessage`,`downloadedOriginalPath`,`generatedProxyPath`,`pendingThumbCloudKey`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
        *row(task),
    )

    override suspend fun get(photoId: String): CloudProxyBackfillTask? =
        tasks("SELECT * FROM cloud_proxy_backfill_tasks WHERE photoId = ? LIMIT 1", photoId).firstOrNull()

    override suspend fun getRunnable(now: Long, limit: Int): List<CloudProxyBackfillTask> =
        tasks("SELECT * FROM cloud_proxy_backfill_tasks WHERE status IN ('PENDING', 'RETRYABLE_FAILURE') AND nextAttemptAt <= ? ORDER BY createdAt ASC LIMIT ?", now, limit)

    override suspend fun getAllForDebug(): List<CloudProxyBackfillTask> =
        tasks("SELECT * FROM cloud_proxy_backfill_tasks ORDER BY createdAt ASC")

    override suspend fun getNextRetryAt(): Long? = CoroutinesRoom.execute(db, false, Callable {
        db.query("SELECT MIN(nextAttemptAt) FROM cloud_proxy_backfill_tasks WHERE status = 'RETRYABLE_FAILURE'", null).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null
        }
    })

    override suspend fun recoverStaleRunning(staleBefore: Long, now: Long) = write(
        "\n        UPDATE cloud_proxy_backfill_tasks\n        SET status = 'PENDING', updatedAt = ?\n        WHERE status IN ('DOWNLOADING_ORIGINAL', 'GENERATING_PROXY', 'UPLOADING_PROXY', 'CONFIRMING_PROXY')\n          AND updatedAt < ?\n    ",
        now, staleBefore,
    )

    override suspend fun update(task: CloudProxyBackfillTask) = write(
        "UPDATE cloud_proxy_backfill_tasks SET photoId = ?, filmRollId = ?, sourceCloudKey = ?, status = ?, metadataCandidate = ?, serverFallbackCandidate = ?, serverSignalReason = ?, sourceContentType = ?, sourceFileName = ?, fingerprintMimeType = ?, expectedFileSize = ?, attemptCount = ?, nextAttemptAt = ?, lastErrorType = ?, lastErrorMessage = ?, downloadedOriginalPath = ?, generatedProxyPath = ?, pendingThumbCloudKey = ?, createdAt = ?, updatedAt = ? WHERE photoId = ?",
        *row(task), task.photoId,
    )

    override suspend fun delete(photoId: String) = write("DELETE FROM cloud_proxy_backfill_tasks WHERE photoId = ?", photoId)
}
