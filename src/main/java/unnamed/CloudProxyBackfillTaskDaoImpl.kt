/*
 * Reads and writes the proxy back-fill queue, one task per photo id. Every method except update
 * hands a statement body to run. run calls RoomTransactionUtils with readOnly true for reads and
 * false for writes. update builds its UPDATE here and executes it through CoroutinesRoom on the
 * writable database, with the values laid out by row.
 */
package unnamed

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.entity.CloudProxyBackfillTask
import java.util.concurrent.Callable

/** The proxy back-fill queue in the `cloud_proxy_backfill_tasks` table. */
class CloudProxyBackfillTaskDaoImpl(private val db: RoomDatabase) : CloudProxyBackfillTaskDao {

    /** Runs one of the queue's statement bodies on the database connection, in a transaction. */
    private suspend fun run(readOnly: Boolean, block: (Any?) -> Any?): Any? = RoomTransactionUtils.runInTransaction(db, block, readOnly, true)

    /**
     * CoroutinesRoom's second argument, true, runs the call in a transaction. The args become the
     * positional bind values.
     */
    private suspend fun write(sql: String, vararg args: Any?) {
        CoroutinesRoom.execute(db, true, Callable { db.openHelper.writableDatabase.execSQL(sql, args) })
    }

    /**
     * Values follow update's SET column order; the two boolean flags are stored as 1 or 0.
     */
    private fun row(t: CloudProxyBackfillTask): Array<Any?> = arrayOf(
        t.photoId, t.filmRollId, t.sourceCloudKey, t.status, if (t.metadataCandidate) 1 else 0, if (t.serverFallbackCandidate) 1 else 0,
        t.serverSignalReason, t.sourceContentType, t.sourceFileName, t.fingerprintMimeType, t.expectedFileSize, t.attemptCount,
        t.nextAttemptAt, t.lastErrorType, t.lastErrorMessage, t.downloadedOriginalPath, t.generatedProxyPath, t.pendingThumbCloudKey,
        t.createdAt, t.updatedAt,
    )

    /**
     * A new CloudProxyBackfillDao is built on each call and passed with the task to the write
     * body.
     */
    override suspend fun enqueue(task: CloudProxyBackfillTask) {
        run(false, FileUriLambda(CloudProxyBackfillDao(), task, 13))
    }

    override suspend fun get(photoId: String): CloudProxyBackfillTask? = run(true, FilmRollDbAction(photoId, 3)) as CloudProxyBackfillTask?

    @Suppress("UNCHECKED_CAST")
    override suspend fun getRunnable(now: Long, limit: Int): List<CloudProxyBackfillTask> =
        run(true, CloudProxyBackfillQuery(now, limit, 0)) as List<CloudProxyBackfillTask>

    @Suppress("UNCHECKED_CAST")
    override suspend fun getAllForDebug(): List<CloudProxyBackfillTask> = run(true, ActionDispatcher(2)) as List<CloudProxyBackfillTask>

    override suspend fun getNextRetryAt(): Long? = run(true, ActionDispatcher(3)) as Long?

    override suspend fun recoverStaleRunning(staleBefore: Long, now: Long) {
        // The resetter takes now before staleBefore, the reverse of this method's parameter order.
        run(false, StaleTaskResetter(0, now, staleBefore))
    }

    /**
     * photoId appears both in SET and as the WHERE key, so 21 values are bound. When no row
     * matches, nothing changes.
     */
    override suspend fun update(task: CloudProxyBackfillTask) = write(
        "UPDATE cloud_proxy_backfill_tasks SET photoId = ?, filmRollId = ?, sourceCloudKey = ?, status = ?, metadataCandidate = ?, serverFallbackCandidate = ?, serverSignalReason = ?, sourceContentType = ?, sourceFileName = ?, fingerprintMimeType = ?, expectedFileSize = ?, attemptCount = ?, nextAttemptAt = ?, lastErrorType = ?, lastErrorMessage = ?, downloadedOriginalPath = ?, generatedProxyPath = ?, pendingThumbCloudKey = ?, createdAt = ?, updatedAt = ? WHERE photoId = ?",
        *row(task), task.photoId,
    )

    override suspend fun delete(photoId: String) {
        run(false, FilmRollDbAction(photoId, 4))
    }
}
