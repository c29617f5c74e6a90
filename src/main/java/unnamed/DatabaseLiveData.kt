package unnamed

import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.async

/**
 * LiveData whose value comes from computer and is recomputed whenever the observed tables are
 * invalidated; the value may be null.
 */
class DatabaseLiveData<T>(
    val database: RoomDatabase,
    val registry: r54,
    inTransaction: Boolean,
    tableNames: Array<String>,
    val computer: Callable<T?>,
) : gm1<T?>() {
    val observer: InvalidationObserver = InvalidationObserver(tableNames, this)
    /**
     * Starts true so the first activation computes even if no invalidation has arrived yet.
     */
    val needsRecompute: AtomicBoolean = AtomicBoolean(true)
    val computing: AtomicBoolean = AtomicBoolean(false)
    val invalidationRegistered: AtomicBoolean = AtomicBoolean(false)

    /**
     * The transaction context is used only when inTransaction is set and the database supports
     * coroutines; otherwise the empty context is used.
     */
    val context: CoroutineContext = if (database.isCoroutineSupported()) {
        if (inTransaction) database.transactionContext else database.coroutineScope.coroutineContext
    } else EmptyCoroutineContext

    public override fun d() {
        registry.activeLiveData.add(this)
        database.queryCoroutineScope.async(context) {
            compute()
        }
    }

    public override fun e() {
        registry.activeLiveData.remove(this)
    }

    suspend fun compute() {
        // compareAndSet ensures the observer is registered at most once per instance, even when
        // several computes race.
        if (invalidationRegistered.compareAndSet(false, true)) {
            // register the observer once; sync when it adds newly observed tables
            val tracker = database.invalidationTracker
            val weakObserver = TableObserverWrapper(tracker, observer)
            val observerMap = tracker.observerMap
            val tableTracker = tracker.tracker
            val (resolvedNames, tableIds) = tableTracker.resolveTableIds(weakObserver.tables)
            val wrapper = ObserverWrapper(weakObserver, tableIds, resolvedNames)
            // Under the map lock an existing wrapper wins, so a duplicate observer is never added
            // twice; put returns null only when the entry is new.
            val currentWrapper = tracker.observerMapLock.withLock {
                if (observerMap.containsKey(weakObserver)) {
                    observerMap.getValue(weakObserver)
                } else {
                    observerMap.put(weakObserver, wrapper)
                }
            }
            // The table count is refreshed only for a newly added observer whose tables the
            // monitor reports as newly observed.
            if (currentWrapper == null && tableTracker.monitor.notifyObserversTablesAdded(tableIds)) {
                BackgroundExecutor.execute {
                    tracker.queryObservedTableCount()
                }
            }
        }

        var computed: Boolean
        do {
            // Only one compute runs the query at a time; a caller that loses returns at once and
            // relies on the running one rechecking needsRecompute.
            if (!computing.compareAndSet(false, true)) {
                // another compute is already running
                return
            }

            computed = false
            var value: T? = null
            try {
                // Keeps recomputing while invalidations arrive, so only the latest value is
                // posted. A failure from computer is wrapped and rethrown.
                while (needsRecompute.compareAndSet(true, false)) {
                    computed = true
                    value = try {
                        computer.call()
                    } catch (e: Exception) {
                        throw RuntimeException("Exception while computing database live data.", e)
                    }
                }
                // Nothing is posted when no invalidation was pending.
                if (computed) {
                    f(value)
                }
            } finally {
                // we want to let others know that we are not computing any more.
                computing.set(false)
            }
            // check invalid after releasing compute lock to avoid the following scenario.
            // Thread A runs compute()
            // Thread A checks invalid, it is false
            // Main thread sets invalid to true
            // Main thread runs periodic clean up
            // Main thread checks its refresh queue, it is empty
            // Main thread calls isRunning, it is true because thread A didn't release it yet.
            // we release the lock
            // Thread A sees value to be valid and does nothing
            // thus we'll never rebuild the LiveData value which may end up with stale data on
            // LiveData. We try acquiring lock back if we released it otherwise trying next time.
        } while (computed && needsRecompute.get())
    }
}
