package unnamed

import androidx.work.Logger

/** Where WorkManager keeps its database: the log tag of the move and the files that go with the database. */
object WorkDatabasePaths {
    val logTag: String = Logger.tagWithPrefix("WrkDbPathHelper")
    val companionSuffixes = arrayOf("-journal", "-shm", "-wal")
}
