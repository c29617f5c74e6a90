package unnamed

import androidx.room.RoomDatabase

class FlowTransformCollector<T : Any, R : Any?>(
    private val downstream: ValueCollector<R>,
    private val database: RoomDatabase,
    private val inTransaction: Boolean,
    private val block: (T) -> R
) : ValueCollector<T> {

    /**
     * Each upstream value produces exactly one downstream emission, in the same order.
     */
    public override suspend fun emit(value: T) {
        // The emitted value is not used; each emission runs the block again
        @Suppress("UNCHECKED_CAST")
        val _temp = RoomTransactionUtils.runInTransaction(database, block as (Any?) -> Any?, true, inTransaction) as R;
        downstream.emit(_temp);
    }
}
