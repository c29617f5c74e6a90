/*
 * A cursor factory that, for each query, lets the wrapped SupportSQLiteQuery bind its arguments
 * into a QueryLogEntry and then builds a plain SQLiteCursor.
 */
package unnamed

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

class QueryTracingCursorFactory(private val listener: SupportSQLiteQuery) :
    (SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?) -> SQLiteCursor {

    public override fun invoke(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?,
    ): SQLiteCursor {

        // A null query throws a NullPointerException here, before any binding.
        val f = QueryLogEntry(query!!)
        listener.bindTo(f)
        val _temp = SQLiteCursor(masterQuery,editTable,query)
        return _temp
    }
}
