package unnamed

/** Where WorkManager keeps its database: the log tag of the move and the files that go with the database. */
object WorkDatabasePaths {
    val logTag: String = WorkLogger.tagWithPrefix("WrkDbPathHelper")
    val companionSuffixes = arrayOf("-journal", "-shm", "-wal")
}
