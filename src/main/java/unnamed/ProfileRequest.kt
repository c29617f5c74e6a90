package unnamed

typealias ProfileRequest = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration
