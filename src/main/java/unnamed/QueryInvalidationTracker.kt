package unnamed

import androidx.room.RoomDatabase
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.Callable
import java.util.concurrent.locks.ReentrantLock

/**
 * Tracks table invalidations for a [RoomDatabase] and creates [DatabaseLiveData] for queries.
 */
class QueryInvalidationTracker(val database: RoomDatabase, shadowTablesMap: HashMap<String, Set<String>>, viewTables: HashMap<String, Set<String>>, vararg tableNames: String) {

    /**
     * Object responsible for tracking the tables of this invalidation tracker.
     */
    val tracker: ChunkLoader
    /**
     * Registered observers.
     */
    val observers: LinkedHashMap<String, Any> = LinkedHashMap()
    val lock = ReentrantLock()
    val notifyTask = ReflectiveLookupLambda(5, this)
    val syncTask = ReflectiveLookupLambda(4, this)

    val liveDataFactory = ActivityRetainedComponentBuilderImpl(database)
    val monitor = Any()

    init {
        this.tracker = ChunkLoader(database, shadowTablesMap, viewTables, tableNames, database.tempTableMode, CompletionAdapter(1, this, QueryInvalidationTracker::class.java, "notifyInvalidatedObservers", "notifyInvalidatedObservers(Ljava/util/Set;)V", 0))
        this.tracker.refreshCallback = FlowSet(4, this)
    }

    fun createLiveData(tableNames: Array<String>, inTransaction: Boolean, computeFunction: Callable<*>): DatabaseLiveData {
        // The table names are checked by the tracker before any LiveData is built on them.
        this.tracker.validateTableNames(tableNames)
        val factory = this.liveDataFactory
        return DatabaseLiveData(factory.database as RoomDatabase, factory, inTransaction, tableNames, computeFunction)
    }

    /**
     * Syncs the tracked tables, unless the database is in legacy mode and not open.
     */
    suspend fun refresh() {
        // In legacy mode, a closed database is not synced, and refresh() returns without doing
        // anything.
        if (this.database.isLegacyMode() && !this.database.isOpen()) {
            return
        }
        this.tracker.sync()
    }
}
