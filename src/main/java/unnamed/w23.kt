package unnamed

typealias w23 = androidx.room.RoomDatabase
