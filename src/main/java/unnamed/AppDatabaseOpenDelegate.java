/*
 * Connects a generated database implementation to the shared schema delegate base. The constructor
 * passes a fixed number and two fixed strings to the base and keeps the database. The create
 * callback hands each new connection to that database's initConnection. The base also declares
 * layout-measuring members, and this class answers each of them only by throwing
 * UnsupportedOperationException, so any such call on this delegate fails.
 */
package unnamed;

import com.selrotec.data.local.AppDatabase_Impl;

public final class AppDatabaseOpenDelegate extends FilmDatabaseSchemaDelegate {
    /**
     * The owning database; onCreate forwards every connection it receives to this object.
     */
    public final AppDatabase_Impl database;

    public AppDatabaseOpenDelegate(AppDatabase_Impl database) {
        // The three arguments are fixed constants passed unchanged to the base; nothing in this
        // class reads them again.
        super(33, "347d0950ff4fd63ac1436b0f00c7981e", "7f7f9955cf7a4bcb86c17d99024ca2e5");
        this.database = database;
    }

    @Override // unnamed.FilmDatabaseSchemaDelegate
    public final void onCreate(DatabaseConnection connection) {
        // No schema statements run here; the only work on create is the database's own connection
        // setup.
        this.database.initConnection(connection);
    }

    // The layout-role members of the shared base have no meaning for the database role.
    @Override public int getDecoratedStart(android.view.View view) { throw new UnsupportedOperationException(); }
    @Override public int getDecoratedEnd(android.view.View view) { throw new UnsupportedOperationException(); }
    @Override public int getDecoratedMeasurement(android.view.View view) { throw new UnsupportedOperationException(); }
    @Override public int getDecoratedMeasurementInOther(android.view.View view) { throw new UnsupportedOperationException(); }
    @Override public int getTotalSpace() { throw new UnsupportedOperationException(); }
    @Override public int getStartAfterPadding() { throw new UnsupportedOperationException(); }
    @Override public int getEndAfterPadding() { throw new UnsupportedOperationException(); }
    @Override public int getEndPadding() { throw new UnsupportedOperationException(); }
    @Override public int getStartPadding() { throw new UnsupportedOperationException(); }
    @Override public int getMode() { throw new UnsupportedOperationException(); }
    @Override public int getModeInOther() { throw new UnsupportedOperationException(); }
    @Override public int getDecoratedMeasurementStart(android.view.View view) { throw new UnsupportedOperationException(); }
    @Override public int getDecoratedMeasurementEnd(android.view.View view) { throw new UnsupportedOperationException(); }
    @Override public void offsetChildren(int amount) { throw new UnsupportedOperationException(); }
}
