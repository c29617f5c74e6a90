package unnamed

import com.selrotec.data.local.entity.FilmRollEntity

/**
 * Statement bodies of [FilmRollDaoImpl]'s writes that have no generated adapter. Each runs on the
 * [DatabaseConnection] handed to it inside the DAO's transaction; values are bound as parameters.
 */

/** markSynced: the roll is in sync at [version], stamped [syncedAt]. */
class SyncMarkLambda(private val version: Int, private val id: String, private val syncedAt: Long) : (Any?) -> Any? {
    override fun invoke(connection: Any?): Any? {
        val statement = (connection as DatabaseConnection).prepare(
            "UPDATE film_rolls SET syncStatus = 'SYNCED', serverVersion = ?, lastSyncedAt = ? WHERE id = ?"
        )
        try {
            statement.bindLong(1, version.toLong())
            statement.bindLong(2, syncedAt)
            statement.bindText(3, id)
            statement.step()
        } finally {
            statement.close()
        }
        return Unit
    }
}

/** The status a cloud-synced roll takes after a local change, unless it is being deleted. */
private const val PENDING_PUSH_CASE =
    "CASE WHEN ? = 1 AND cloudSyncEnabled = 1 AND syncStatus != 'PENDING_DELETE' THEN 'PENDING_PUSH' ELSE syncStatus END"

/**
 * migrateCameraModelId: the roll's camera id becomes [cameraModelId] only while it still is
 * [expectedCameraModelId]; returns the number of rows changed (0 or 1).
 */
class MigrateCameraLambda(
    private val cameraModelId: String,
    private val markPendingPush: Boolean,
    private val rollId: String,
    private val expectedCameraModelId: String,
    @Suppress("unused") private val kind: Byte,
) : (Any?) -> Any? {
    override fun invoke(connection: Any?): Any? {
        val db = connection as DatabaseConnection
        val statement = db.prepare(
            "UPDATE film_rolls SET cameraModelId = ?, syncStatus = $PENDING_PUSH_CASE WHERE id = ? AND cameraModelId = ?"
        )
        try {
            statement.bindText(1, cameraModelId)
            statement.bindLong(2, if (markPendingPush) 1L else 0L)
            statement.bindText(3, rollId)
            statement.bindText(4, expectedCameraModelId)
            statement.step()
        } finally {
            statement.close()
        }
        return ConnectionUtils.getTotalChangedRows(db)
    }
}

/** migrateLensModelId: the roll's lens id becomes [lensModelId] (null clears it); returns the rows changed. */
class MigrateLensLambda(
    private val lensModelId: String?,
    private val markPendingPush: Boolean,
    private val rollId: String,
    @Suppress("unused") private val kind: Byte,
) : (Any?) -> Any? {
    override fun invoke(connection: Any?): Any? {
        val db = connection as DatabaseConnection
        val statement = db.prepare(
            "UPDATE film_rolls SET lensModelId = ?, syncStatus = $PENDING_PUSH_CASE WHERE id = ?"
        )
        try {
            val lens = lensModelId
            if (lens == null) statement.bindNull(1) else statement.bindText(1, lens)
            statement.bindLong(2, if (markPendingPush) 1L else 0L)
            statement.bindText(3, rollId)
            statement.step()
        } finally {
            statement.close()
        }
        return ConnectionUtils.getTotalChangedRows(db)
    }
}

/** updateSyncStatus: the roll's sync status becomes [status]. */
class ResultState(private val status: String, private val id: String, @Suppress("unused") private val kind: Byte) : (Any?) -> Any? {
    override fun invoke(connection: Any?): Any? {
        val statement = (connection as DatabaseConnection).prepare("UPDATE film_rolls SET syncStatus = ? WHERE id = ?")
        try {
            statement.bindText(1, status)
            statement.bindText(2, id)
            statement.step()
        } finally {
            statement.close()
        }
        return Unit
    }
}

/**
 * The delete (kind 0) and update (kind 1) adapters of film_rolls, keyed by the roll's id. An update
 * rewrites every column of an existing row and leaves a missing row missing.
 */
class EntityWriteBinder(private val kind: Byte) {
    fun handle(connection: DatabaseConnection, entity: Any?) {
        val roll = entity as FilmRollEntity
        if (kind.toInt() == 0) {
            val statement = connection.prepare("DELETE FROM `film_rolls` WHERE `id` = ?")
            try {
                statement.bindText(1, roll.id)
                statement.step()
            } finally {
                statement.close()
            }
            return
        }
        val exists = connection.prepare("SELECT 1 FROM `film_rolls` WHERE `id` = ? LIMIT 1")
        val found = try {
            exists.bindText(1, roll.id)
            exists.step()
        } finally {
            exists.close()
        }
        if (found) EntityInsertionAdapter(1.toByte()).insert(connection, roll)
    }
}
