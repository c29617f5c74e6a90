/*
 * Resets database rows stuck in an in-progress state, run as a function over a DatabaseConnection.
 * Kind 0 moves cloud proxy backfill tasks in any of four working statuses back to PENDING and
 * returns the changed-row count. Other kinds move uploading photo queue entries back to pending
 * and return Unit. Both stamp rows with updatedAt and touch only rows older than staleBefore.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StaleTaskResetter implements Function1 {
    public final byte kind;
    public final long updatedAt;
    public final long staleBefore;

    public StaleTaskResetter(byte kind, long updatedAt, long staleBefore) {
        this.kind = kind;
        this.updatedAt = updatedAt;
        this.staleBefore = staleBefore;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object obj2;
        switch (this.kind) {
            case 0:
                DatabaseConnection databaseConnection = (DatabaseConnection) obj;
                databaseConnection.getClass();
                long j = this.staleBefore;
                long j2 = this.updatedAt;
                DbCursor statement = databaseConnection.prepare("\n        UPDATE cloud_proxy_backfill_tasks\n        SET status = 'PENDING', updatedAt = ?\n        WHERE status IN ('DOWNLOADING_ORIGINAL', 'GENERATING_PROXY', 'UPLOADING_PROXY', 'CONFIRMING_PROXY')\n          AND updatedAt < ?\n    ");
                try {
                    // Parameter 1 is the new timestamp and parameter 2 the strict cutoff. With
                    // updatedAt 5000 and staleBefore 1000, a GENERATING_PROXY row stamped 900
                    // becomes PENDING at 5000, while a row stamped 1000 is left alone.
                    statement.bindLong(1, j2);
                    statement.bindLong(2, j);
                    statement.step();
                    // The changed-row count is taken from the connection right after the update
                    // runs and before anything else executes.
                    obj2 = Integer.valueOf(ApiErrorParser.changes(databaseConnection));
                    return obj2;
                } finally {
                    // Closing in finally releases the statement even when binding or stepping
                    // throws.
                    statement.close();
                }
            default:
                DatabaseConnection connection = (DatabaseConnection) obj;
                connection.getClass();
                DbCursor statement2 = connection.prepare("UPDATE photo_upload_queue SET status = 'pending', updatedAt = ? WHERE status = 'uploading' AND updatedAt < ?");
                try {
                    statement2.bindLong(1, this.updatedAt);
                    statement2.bindLong(2, this.staleBefore);
                    statement2.step();
                } finally {
                    statement2.close();
                }
                obj2 = Unit.INSTANCE;
                return obj2;
        }
    }
}
