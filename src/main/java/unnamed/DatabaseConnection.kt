package unnamed

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase

/** A connection to the app database through which statements are prepared and run. */
class DatabaseConnection(val db: SupportSQLiteDatabase) : AutoCloseable {
    fun prepare(sql: String): DbCursor = DbCursor(db, sql)

    fun query(sql: String): Cursor = db.query(sql)

    /** The database stays open; Room closes it with the database. */
    override fun close() {}
}
