package unnamed

typealias MigrationTable = androidx.room.RoomDatabase.MigrationContainer
