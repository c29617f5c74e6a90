package unnamed

/** A query with its bound arguments. */
typealias QueryListener = androidx.sqlite.db.SupportSQLiteQuery
