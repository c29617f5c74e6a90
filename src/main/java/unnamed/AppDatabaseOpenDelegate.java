package unnamed;

import com.selrotec.data.local.AppDatabase_Impl;

public final class AppDatabaseOpenDelegate extends RoomOpenDelegate {
    public final AppDatabase_Impl database;

    public AppDatabaseOpenDelegate(AppDatabase_Impl database) {
        // Version 33 and both fixed strings go to the base delegate exactly as given.
        super(33, "347d0950ff4fd63ac1436b0f00c7981e", "7fd9f25d85a1d455d3395b158f083f6c");
        this.database = database;
    }

    @Override // unnamed.RoomOpenDelegate
    public final void onCreate(DatabaseConnection connection) {
        // Creation only hands the new connection to the database.
        this.database.initConnection(connection);
    }
}
