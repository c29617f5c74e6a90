package unnamed

typealias Database = androidx.room.RoomDatabase
