package unnamed

import android.database.Cursor
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * One prepared SQL statement on a [DatabaseConnection]: arguments are bound by 1-based index,
 * then each [step] moves to the next result row (a statement that returns no rows runs on its
 * first step and yields none). Columns are read by 0-based index.
 */
class DbCursor(private val db: SupportSQLiteDatabase, private val sql: String) : AutoCloseable {
    private val args = ArrayList<Any?>()
    private var cursor: Cursor? = null
    private var executed = false

    private val returnsRows: Boolean =
        sql.trimStart().let { s -> listOf("SELECT", "PRAGMA", "WITH", "EXPLAIN").any { s.startsWith(it, ignoreCase = true) } }

    private fun bind(index: Int, value: Any?) {
        while (args.size < index) args.add(null)
        args[index - 1] = value
    }

    fun bindLong(index: Int, value: Long) = bind(index, value)
    fun bindDouble(index: Int, value: Double) = bind(index, value)
    fun bindText(index: Int, value: String) = bind(index, value)
    fun bindNull(index: Int) = bind(index, null)

    fun step(): Boolean {
        if (!returnsRows) {
            if (!executed) {
                executed = true
                db.execSQL(sql, args.toTypedArray())
            }
            return false
        }
        val c = cursor ?: db.query(SimpleSQLiteQuery(sql, args.toTypedArray())).also { cursor = it }
        return c.moveToNext()
    }

    private fun rows(): Cursor =
        cursor ?: db.query(SimpleSQLiteQuery(sql, args.toTypedArray())).also { cursor = it }

    fun getColumnCount(): Int = if (returnsRows) rows().columnCount else 0
    fun getColumnName(index: Int): String = rows().getColumnName(index)
    fun getText(index: Int): String = rows().getString(index)
    fun getLong(index: Int): Long = rows().getLong(index)
    fun getInt(index: Int): Int = rows().getInt(index)
    fun getDouble(index: Int): Double = rows().getDouble(index)
    fun getBoolean(index: Int): Boolean = rows().getLong(index) != 0L
    fun isNull(index: Int): Boolean = rows().isNull(index)

    /** Back before the first row, keeping the bound arguments. */
    fun reset() {
        cursor?.close()
        cursor = null
        executed = false
    }

    override fun close() {
        cursor?.close()
        cursor = null
    }
}
