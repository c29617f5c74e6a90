/*
 * Holds one WorkDatabase, and the byte argument only chooses whether it is null-checked first.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

public final class WorkDatabaseHolder {
    public final WorkDatabase database;

    public WorkDatabaseHolder(WorkDatabase workDatabase, byte b) {
        switch (b) {
            // With b equal to 1 the database is stored without any null check.
            case 1:
                this.database = workDatabase;
                return;
            default:
                // For any b other than 1, a null database throws NullPointerException here.
                workDatabase.getClass();
                this.database = workDatabase;
                return;
        }
    }
}
