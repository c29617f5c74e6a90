package unnamed

import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

object RoomTransactionUtils {

    @JvmStatic
    suspend fun resolveCoroutineContext(database: Database, inTransaction: Boolean): CoroutineContext {
        if (database.isCompatibilityMode()) {
            // Reuses the interceptor of an enclosing transaction so the block runs on that
            // transaction's dispatcher.
            val transactionElement = coroutineContext[TransactionElement] as TransactionElement?
            val interceptor = transactionElement?.interceptor
            if (interceptor != null) {
                return database.coroutineScope.context.plus(interceptor)
            }
            return if (inTransaction) {
                database.transactionContext
            } else {
                database.coroutineScope.context
            }
        } else {
            val abstractCoroutineContextElement = database.queryScope()
            val coroutineScope = abstractCoroutineContextElement as LogTag2
            return coroutineScope.context
        }
    }

    @JvmStatic
    suspend fun runInTransaction(
        database: Database,
        block: Function1<Any?, Any?>,
        readOnly: Boolean,
        inTransaction: Boolean,
    ): Any? {
        // The block runs directly on a connection only when a compatibility-mode database already
        // has an open transaction. Otherwise the context is switched first.
        return if (database.isCompatibilityMode() && database.isOpen() &&
            database.openHelper.writableDatabase.inTransaction()
        ) {
            database.useConnection(
                readOnly,
                ConnectionTransactionBlock(
                    database,
                    null,
                    block,
                    inTransaction,
                    readOnly
                )
            )
        } else {
            withContext(
                resolveCoroutineContext(database, inTransaction),
                ContextTransactionBlock(
                    database,
                    null,
                    block,
                    readOnly,
                    inTransaction
                )
            )
        }
    }

    @JvmStatic
    fun queryCursor(
        database: Database,
        statement: QueryListener,
        maybeCopy: Boolean
    ): Cursor {
        // This is a blocking query. It must not run on the main thread or inside a suspending
        // transaction.
        database.assertNotMainThread()
        database.assertNotSuspendingTransaction()
        val query = database.openHelper.writableDatabase.query(statement)
        // A windowed cursor may hold only part of the result, so a copy is made only when the
        // window holds fewer rows than the full count.
        if (maybeCopy && query is AbstractWindowedCursor) {
            val count = query.count
            // With no window, numRows equals count and no copy is made.
            val numRows = if (query.hasWindow()) {
                query.window.numRows
            } else {
                count
            }
            if (numRows < count) {
                // Copy all rows into an in-memory cursor and close the original one.
                return query.use {
                    // Example: with 5000 rows and a window of 2000, the rows go into a
                    // MatrixCursor sized for 5000. use closes the original even if copying throws.
                    val rowBuf = MatrixCursor(query.columnNames, query.count)
                    while (query.moveToNext()) {
                        val row = arrayOfNulls<Any>(query.columnCount)
                        for (i in row.indices) {
                            // Each value keeps its SQLite storage type. An unknown type aborts the
                            // copy.
                            when (query.getType(i)) {
                                Cursor.FIELD_TYPE_NULL -> row[i] = null
                                Cursor.FIELD_TYPE_INTEGER -> row[i] = query.getLong(i)
                                Cursor.FIELD_TYPE_FLOAT -> row[i] = query.getDouble(i)
                                Cursor.FIELD_TYPE_STRING -> row[i] = query.getString(i)
                                Cursor.FIELD_TYPE_BLOB -> row[i] = query.getBlob(i)
                                else -> throw java.lang.IllegalStateException()
                            }
                        }
                        rowBuf.addRow(row)
                    }
                    rowBuf
                }
            }
        }
        return query
    }
}
