/*
 * Room data-access implementation for the film_rolls table. Each method wraps its query or write
 * in a small action object, selected by a byte tag, and hands it to
 * RoomTransactionUtils.runInTransaction along with the shared database and the caller's
 * continuation. getAllFilmRolls is the exception and returns a Flow over film_rolls. Reads pass
 * true as the fourth argument and writes pass false. Writes that declare no result turn any
 * completed value into Unit but return the coroutine suspension marker unchanged, so the caller
 * suspends.
 */
package unnamed;

import com.selrotec.data.local.dao.FilmRollDao;
import com.selrotec.data.local.entity.FilmRollEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class FilmRollDaoImpl implements FilmRollDao {
    /**
     * Single database that every action in this class runs against.
     */
    public final androidx.room.RoomDatabase __db;
    public final EntityInsertionAdapter __insertAdapterOfFilmRollEntity;
    /**
     * Delete and update share the EntityWriteBinder class and differ only in their byte tag: 0 for
     * the delete field and 1 for the update field.
     */
    public final EntityWriteBinder __deleteAdapterOfFilmRollEntity;
    public final EntityWriteBinder __updateAdapterOfFilmRollEntity;

    public FilmRollDaoImpl(androidx.room.RoomDatabase database) {
        this.__db = database;
        this.__insertAdapterOfFilmRollEntity = new EntityInsertionAdapter((byte) 1);
        this.__deleteAdapterOfFilmRollEntity = new EntityWriteBinder((byte) 0);
        this.__updateAdapterOfFilmRollEntity = new EntityWriteBinder((byte) 1);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object backfillAccountBoundOwner(String str, Continuation continuation) {
        FilmRollDbAction filmRollDbAction = new FilmRollDbAction(str, (byte) 10);
        // Tag 10 picks the backfill action inside FilmRollDbAction, which receives only the string
        // argument.
        Object result = RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollDbAction, false, true);
        // runInTransaction either finishes now and returns the block's value, or returns
        // COROUTINE_SUSPENDED. Only the marker is passed back, because this method's result is
        // Unit.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        }
        return result;
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object deleteFilmRoll(FilmRollEntity filmRollEntity, Continuation continuation) {
        // Tag 0 selects the delete action in FilmRollActionHandler; update uses 1 and insert uses
        // 2. Each handler also gets this DAO instance and the entity.
        FilmRollActionHandler filmRollActionHandler = new FilmRollActionHandler(this, filmRollEntity, (byte) 0);
        Object result = RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollActionHandler, false, true);
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        }
        return result;
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object getAllCloudSyncEnabled(Continuation continuation) {
        FilmRollDbFunction filmRollDbFunction = new FilmRollDbFunction((byte) 10);
        // Returns whatever runInTransaction yields: the query result if it finished now, or the
        // suspension marker.
        return RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollDbFunction, true, true);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final kotlinx.coroutines.flow.Flow getAllFilmRolls() {
        FilmRollDbFunction filmRollDbFunction = new FilmRollDbFunction((byte) 8);
        // Only film_rolls is listed as the observed table for the flow. It is built from the query
        // tagged 8 with the flag true.
        return SelrotecHelpers.INSTANCE.createPagedFlow(this.__db, true, new String[]{"film_rolls"}, filmRollDbFunction);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object getAllFilmRollsOnce(Continuation continuation) {
        FilmRollDbFunction filmRollDbFunction = new FilmRollDbFunction((byte) 11);
        return RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollDbFunction, true, true);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object getByCloudSyncStatus(String str, Continuation continuation) {
        FilmRollDbAction filmRollDbAction = new FilmRollDbAction(str, (byte) 9);
        // The status string is the only input, so tag 9 picks the status-filtered read.
        return RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollDbAction, true, true);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object getFilmRollById(String str, Continuation continuation) {
        FilmRollDbAction filmRollDbAction = new FilmRollDbAction(str, (byte) 8);
        // This is the only read that passes false as the fifth argument; all other reads and
        // writes pass true.
        return RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollDbAction, true, false);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object getPendingLoginMigrationRolls(Continuation continuation) {
        FilmRollDbFunction filmRollDbFunction = new FilmRollDbFunction((byte) 9);
        return RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollDbFunction, true, true);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object insertFilmRoll(FilmRollEntity filmRollEntity, Continuation continuation) {
        FilmRollActionHandler filmRollActionHandler = new FilmRollActionHandler(this, filmRollEntity, (byte) 2);
        Object result = RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollActionHandler, false, true);
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        }
        return result;
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object markSynced(String str, int i, long j, Continuation continuation) {
        // SyncMarkLambda receives the int first, then the string, then the long, which differs
        // from this method's parameter order.
        SyncMarkLambda syncMarkLambda = new SyncMarkLambda(i, str, j);
        Object result = RoomTransactionUtils.runInTransaction(this.__db, continuation, syncMarkLambda, false, true);
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        }
        return result;
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object migrateCameraModelId(String str, String str2, String str3, boolean z, Continuation continuation) {
        // The lambda receives str3 and z before str and str2, so reordering these arguments would
        // bind values to the wrong columns.
        MigrateCameraLambda migrateCameraLambda = new MigrateCameraLambda(str3, z, str, str2, (byte) 1);
        // Returns the block's own result instead of Unit, so callers get whatever the migration
        // action produced.
        return RoomTransactionUtils.runInTransaction(this.__db, continuation, migrateCameraLambda, false, true);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object migrateLensModelId(String str, String str2, boolean z, Continuation continuation) {
        MigrateLensLambda migrateLensLambda = new MigrateLensLambda(str2, z, str, (byte) 0);
        // Same pattern as the camera migration: str2 and z go ahead of str, and the raw result is
        // returned.
        return RoomTransactionUtils.runInTransaction(this.__db, continuation, migrateLensLambda, false, true);
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object updateCloudSyncEnabled(String str, boolean z, Continuation continuation) {
        // The boolean is passed before the string, under tag 1.
        SwitchingFunction1 switchingFunction1 = new SwitchingFunction1(z, str, (byte) 1);
        Object result = RoomTransactionUtils.runInTransaction(this.__db, continuation, switchingFunction1, false, true);
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        }
        return result;
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object updateFilmRoll(FilmRollEntity filmRollEntity, Continuation continuation) {
        FilmRollActionHandler filmRollActionHandler = new FilmRollActionHandler(this, filmRollEntity, (byte) 1);
        Object result = RoomTransactionUtils.runInTransaction(this.__db, continuation, filmRollActionHandler, false, true);
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        }
        return result;
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object updateOwnership(List list, String str, String str2, boolean z, Continuation continuation) {
        // The statement has three SET placeholders ahead of the id list, so ownerScope,
        // ownerUserId and pendingLoginMigration must bind before the ids.
        StringBuilder builder = new StringBuilder("\n        UPDATE film_rolls\n        SET ownerScope = ?,\n            ownerUserId = ?,\n            pendingLoginMigration = ?\n        WHERE id IN (");
        // Adds placeholders sized to the id list; with three ids, the IN clause takes three bound
        // values after the first three.
        ApiErrorParser.appendPlaceholders(builder, list.size());
        builder.append(")");
        // The trailing newline and indent match the layout of the opening text and do not change
        // what the SQL does.
        builder.append("\n").append("    ");
        String sb = builder.toString();
        // The finished SQL string goes into the lambda together with all values to bind and the id
        // list.
        SwitchingLambda switchingLambda = new SwitchingLambda(sb, str, str2, z, list, (byte) 0);
        Object result = RoomTransactionUtils.runInTransaction(this.__db, continuation, switchingLambda, false, true);
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        }
        return result;
    }

    @Override // com.selrotec.data.local.dao.FilmRollDao
    public final Object updateSyncStatus(String str, String str2, Continuation continuation) {
        // ResultState receives str2 before str; keep this order when changing the signature.
        ResultState resultState = new ResultState(str2, str, (byte) 1);
        Object result = RoomTransactionUtils.runInTransaction(this.__db, continuation, resultState, false, true);
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return Unit.INSTANCE;
        }
        return result;
    }
}
