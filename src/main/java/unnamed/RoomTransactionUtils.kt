package unnamed

import android.database.Cursor
import androidx.room.util.DBUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

object RoomTransactionUtils {

    /** The context a database block runs in: the transaction dispatcher or the query one. */
    @JvmStatic
    suspend fun resolveCoroutineContext(database: Database, inTransaction: Boolean): CoroutineContext =
        DBUtil.getCoroutineContext(database, inTransaction)

    /**
     * Runs [block] on a connection of [database], inside a transaction when [inTransaction] is
     * set and on a reader connection when [readOnly] is set.
     */
    @JvmStatic
    suspend fun runInTransaction(
        database: Database,
        block: Function1<Any?, Any?>,
        readOnly: Boolean,
        inTransaction: Boolean,
    ): Any? = DBUtil.performSuspending(database, readOnly, inTransaction, block)

    /** The same for Java callers, which pass the continuation of their suspend method. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun runInTransaction(
        database: Database,
        continuation: Continuation<*>,
        block: Function1<Any?, Any?>,
        readOnly: Boolean,
        inTransaction: Boolean,
    ): Any? {
        val run: suspend (Database, Function1<Any?, Any?>, Boolean, Boolean) -> Any? = ::runInTransaction
        return (run as Function5<Database, Function1<Any?, Any?>, Boolean, Boolean, Continuation<*>, Any?>)
            .invoke(database, block, readOnly, inTransaction, continuation)
    }

    @JvmStatic
    fun queryCursor(
        database: Database,
        statement: QueryListener,
        maybeCopy: Boolean
    ): Cursor {
        // This is a blocking query. It must not run on the main thread or inside a suspending
        // transaction. A windowed cursor holding only part of the rows is copied when maybeCopy
        // is set.
        return DBUtil.query(database, statement, maybeCopy)
    }
}
