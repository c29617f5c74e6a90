package unnamed

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.concurrent.Callable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

object RoomTransactionUtils {

    /** The context a database block runs in: the transaction executor or the query one. */
    @JvmStatic
    suspend fun resolveCoroutineContext(database: RoomDatabase, inTransaction: Boolean): CoroutineContext =
        if (inTransaction) {
            database.transactionExecutor.asCoroutineDispatcher()
        } else {
            database.queryExecutor.asCoroutineDispatcher()
        }

    /**
     * Runs [block] on the connection of [database] off the main thread, inside a transaction when
     * [inTransaction] is set. [readOnly] is kept for the callers; the database has one connection.
     */
    @JvmStatic
    suspend fun runInTransaction(
        database: RoomDatabase,
        block: Function1<Any?, Any?>,
        readOnly: Boolean,
        inTransaction: Boolean,
    ): Any? = CoroutinesRoom.execute(database, inTransaction, Callable {
        val connection = DatabaseConnection(database.openHelper.writableDatabase)
        if (inTransaction) database.runInTransaction(Callable { block(connection) }) else block(connection)
    })

    /** The same for Java callers, which pass the continuation of their suspend method. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun runInTransaction(
        database: RoomDatabase,
        continuation: Continuation<*>,
        block: Function1<Any?, Any?>,
        readOnly: Boolean,
        inTransaction: Boolean,
    ): Any? {
        val run: suspend (RoomDatabase, Function1<Any?, Any?>, Boolean, Boolean) -> Any? = ::runInTransaction
        return (run as Function5<RoomDatabase, Function1<Any?, Any?>, Boolean, Boolean, Continuation<*>, Any?>)
            .invoke(database, block, readOnly, inTransaction, continuation)
    }

    @JvmStatic
    fun queryCursor(
        database: RoomDatabase,
        statement: SupportSQLiteQuery,
        maybeCopy: Boolean
    ): Cursor {
        // This is a blocking query. It must not run on the main thread or inside a suspending
        // transaction. A windowed cursor holding only part of the rows is copied when maybeCopy
        // is set.
        return query(database, statement, maybeCopy)
    }
}
