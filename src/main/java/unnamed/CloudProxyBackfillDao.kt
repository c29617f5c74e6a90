package unnamed

/** The generated side of the cloud proxy backfill queue: the adapter that binds a task's INSERT. */
class CloudProxyBackfillDao {
    val insertAdapter: EntityInsertionAdapter = EntityInsertionAdapter(0.toByte())
}
