/*
 * Creates, drops and checks a three-table SQLite schema (film_rolls, photo_upload_queue,
 * cloud_proxy_backfill_tasks) and also declares an abstract set of per-view measurements for a
 * RecyclerView layout manager. On the database side, createAllTables runs DDL through
 * MspHelper.executeAndClose and records an identity hash in room_master_table. onValidateSchema
 * rebuilds the same tables as TableSchema values and compares them with what
 * AlertDialogs.readTableInfo reads back, so the DDL strings and the expected column maps must stay
 * in step. The open, migrate and create callbacks only null-check the connection, except that
 * onCreate always throws and onOpen forwards the connection.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Shared base for orientation-specific layout measurements and the database open delegate;
 * the fields hold different values depending on which constructor was used.
 */
public abstract class FilmDatabaseSchemaDelegate {
    /**
     * Integer.MIN_VALUE after the layout-manager constructor; the schema version number after the
     * database constructor.
     */
    public int lastTotalSpace;
    /**
     * Declared as Object because it holds a RecyclerView.LayoutManager or the identity hash
     * String, depending on the constructor; a reader has to cast to the type its constructor
     * stored.
     */
    public final Object layoutManager;
    /**
     * Holds a fresh Rect under the layout-manager constructor and the legacy identity hash String
     * under the database one, so it is only a Rect for layout instances.
     */
    public final Object tmpRect;

    /**
     * Sets all three fields for layout use; the Rect is allocated once per instance here.
     */
    public FilmDatabaseSchemaDelegate(androidx.recyclerview.widget.RecyclerView.LayoutManager lm) {
        this.lastTotalSpace = Integer.MIN_VALUE;
        this.tmpRect = new Rect();
        this.layoutManager = lm;
    }

    /**
     * Subclasses supply these measurements along their own axis; the base class gives them no body
     * and none of its shown methods calls them, so adding one forces every subclass to implement
     * it.
     */
    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getTotalSpace();

    public abstract int getStartAfterPadding();

    public abstract int getEndAfterPadding();

    public abstract int getEndPadding();

    public abstract int getStartPadding();

    public abstract int getMode();

    public abstract int getModeInOther();

    public abstract int getDecoratedMeasurementStart(View view);

    public abstract int getDecoratedMeasurementEnd(View view);

    public abstract void offsetChildren(int amount);

    /**
     * Orientation 0 and 1 are the layout library's own helpers and are not built here.
     */
    public static FilmDatabaseSchemaDelegate createHelper(androidx.recyclerview.widget.RecyclerView.LayoutManager lm, int orientation) {
        // No orientation yields a helper: 0 and 1 throw UnsupportedOperationException, and any
        // other value, such as 2 or -1, goes to Logger2.fail.
        if (orientation == 0) {
            throw new UnsupportedOperationException("library-internal: OrientationHelper.createHorizontalHelper");
        }
        if (orientation == 1) {
            throw new UnsupportedOperationException("library-internal: OrientationHelper.createVerticalHelper");
        }
        Logger2.fail("invalid orientation");
        // Reached only if Logger2.fail returns, in which case the caller gets null rather than a
        // helper.
        return null;
    }

    /**
     * Database-side constructor: no Rect is made, so layoutManager and tmpRect hold Strings and
     * lastTotalSpace holds the version.
     */
    public FilmDatabaseSchemaDelegate(int version, String identityHash, String legacyIdentityHash) {
        this.lastTotalSpace = version;
        this.layoutManager = identityHash;
        this.tmpRect = legacyIdentityHash;
    }

    public void createAllTables(DatabaseConnection db) {
        // getClass() on a null connection throws NullPointerException before any statement runs;
        // each callback below starts with the same check.
        db.getClass();
        // IF NOT EXISTS makes a repeat call leave an existing table and its rows untouched. id is
        // the TEXT primary key, and loc_latitude and loc_longitude are the only REAL columns.
        MspHelper.executeAndClose(db, "CREATE TABLE IF NOT EXISTS `film_rolls` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `model` TEXT NOT NULL, `cameraModel` TEXT, `cameraModelId` TEXT, `lensModel` TEXT, `lensModelId` TEXT, `lensModelsJson` TEXT, `isCustom` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `shootingDateAt` INTEGER, `shootingStartDateAt` INTEGER, `shootingEndDateAt` INTEGER, `locationsJson` TEXT, `photosJson` TEXT NOT NULL, `photoCount` INTEGER NOT NULL, `coverUrl` TEXT, `modelId` TEXT, `labId` TEXT, `labName` TEXT, `frameFormat` TEXT, `frameSize` TEXT, `frameSizeId` TEXT, `secret` TEXT, `orderStatus` TEXT, `rawStatus` TEXT, `photoEvidenceJson` TEXT, `returnPhotosUrl` TEXT, `trackingNumber` TEXT, `returnPhotosJson` TEXT, `orderNumber` TEXT, `orderUuid` TEXT, `orderItemId` TEXT, `rollUuid` TEXT, `orderRollIndex` INTEGER, `hiddenReturnPhotoIdsJson` TEXT, `returnTombstonesJson` TEXT, `returnPhotoOverridesJson` TEXT, `photoRotationOverridesJson` TEXT, `isPushProcess` INTEGER NOT NULL, `isExpired` INTEGER NOT NULL, `developmentFilmInfo` TEXT, `developmentProcess` TEXT, `developmentReturnFilm` INTEGER NOT NULL, `developmentReturnCanister` INTEGER NOT NULL, `developmentNotes` TEXT, `developmentScheduledDateAt` INTEGER, `developmentScannerModel` TEXT, `developmentScannerModelId` TEXT, `photoSortOrder` TEXT, `detailPhotoOrderJson` TEXT, `notes` TEXT, `halfFrameSplitStateJson` TEXT, `cloudSyncEnabled` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `serverVersion` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `ownerScope` TEXT NOT NULL, `ownerUserId` TEXT, `pendingLoginMigration` INTEGER NOT NULL, `loc_latitude` REAL, `loc_longitude` REAL, `loc_address` TEXT, `loc_country` TEXT, `loc_province` TEXT, `loc_city` TEXT, `loc_district` TEXT, `loc_name` TEXT, `loc_isWgs84` INTEGER, PRIMARY KEY(`id`))");
        // Keyed by photoId, so each photo has at most one queued row; the NOT NULL columns have no
        // DEFAULT, so an insert must supply every one of them.
        MspHelper.executeAndClose(db, "CREATE TABLE IF NOT EXISTS `photo_upload_queue` (`photoId` TEXT NOT NULL, `filmRollId` TEXT NOT NULL, `sourcePath` TEXT NOT NULL, `sourceType` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, `status` TEXT NOT NULL, `cloudKey` TEXT, `retryCount` INTEGER NOT NULL, `lastError` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `fileName` TEXT NOT NULL, PRIMARY KEY(`photoId`))");
        // Also keyed by photoId; nextAttemptAt is NOT NULL, so every task row carries a value for
        // the index below to order on.
        MspHelper.executeAndClose(db, "CREATE TABLE IF NOT EXISTS `cloud_proxy_backfill_tasks` (`photoId` TEXT NOT NULL, `filmRollId` TEXT NOT NULL, `sourceCloudKey` TEXT NOT NULL, `status` TEXT NOT NULL, `metadataCandidate` INTEGER NOT NULL, `serverFallbackCandidate` INTEGER NOT NULL, `serverSignalReason` TEXT, `sourceContentType` TEXT, `sourceFileName` TEXT, `fingerprintMimeType` TEXT, `expectedFileSize` INTEGER, `attemptCount` INTEGER NOT NULL, `nextAttemptAt` INTEGER NOT NULL, `lastErrorType` TEXT, `lastErrorMessage` TEXT, `downloadedOriginalPath` TEXT, `generatedProxyPath` TEXT, `pendingThumbCloudKey` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`photoId`))");
        // Column order matters: status comes first, then nextAttemptAt, so a query filtering on
        // status can scan or sort by nextAttemptAt through this index. The name and columns must
        // match the IndexSchema built in onValidateSchema.
        MspHelper.executeAndClose(db, "CREATE INDEX IF NOT EXISTS `index_cloud_proxy_backfill_tasks_status_nextAttemptAt` ON `cloud_proxy_backfill_tasks` (`status`, `nextAttemptAt`)");
        MspHelper.executeAndClose(db, "CREATE INDEX IF NOT EXISTS `index_cloud_proxy_backfill_tasks_filmRollId` ON `cloud_proxy_backfill_tasks` (`filmRollId`)");
        // The master table must exist before the next INSERT can target it, so these two
        // statements keep this order.
        MspHelper.executeAndClose(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 overwrites the previous row, so repeated calls
        // leave one identity-hash row rather than duplicates.
        MspHelper.executeAndClose(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '347d0950ff4fd63ac1436b0f00c7981e')");
    }

    /**
     * Drops only the three data tables; SQLite removes their indexes with them, while
     * room_master_table and its identity row are left in place.
     */
    public void dropAllTables(DatabaseConnection db) {
        db.getClass();
        MspHelper.executeAndClose(db, "DROP TABLE IF EXISTS `film_rolls`");
        MspHelper.executeAndClose(db, "DROP TABLE IF EXISTS `photo_upload_queue`");
        MspHelper.executeAndClose(db, "DROP TABLE IF EXISTS `cloud_proxy_backfill_tasks`");
    }

    /**
     * Only null-checks the connection; no work is done before migration.
     */
    public void onPreMigrate(DatabaseConnection db) {
        db.getClass();
    }

    /**
     * Every call ends in IllegalStateException; a null connection fails one step earlier with
     * NullPointerException.
     */
    public void onCreate(DatabaseConnection db) {
        db.getClass();
        throw new IllegalStateException("NOP delegate should never be called");
    }

    /**
     * Likewise, nothing runs after migration beyond the null check.
     */
    public void onPostMigrate(DatabaseConnection db) {
        db.getClass();
    }

    public void onOpen(DatabaseConnection db) {
        db.getClass();
        // Passes the opened connection on unchanged; this is the only callback here that acts on
        // it.
        ArgumentAccess.onConnectionOpened(db);
    }

    /**
     * Checks the three tables in a fixed order and returns at the first mismatch, so a mismatched
     * film_rolls means the other two are never read. The pair comes back true with a null message
     * only when all three match.
     */
    public BooleanStringPair onValidateSchema(DatabaseConnection db) {
        db.getClass();
        // LinkedHashMap keeps the columns in insertion order, which follows the CREATE TABLE
        // column order.
        Map filmRollColumns = new LinkedHashMap();
        // The first argument is 1 only for the primary-key column, and the boolean is true exactly
        // where the DDL says NOT NULL: id is 1 and true, name is 0 and true, cameraModel is 0 and
        // false.
        filmRollColumns.put("id", new ColumnSchema(1, "id", "TEXT", null, true, 1));
        filmRollColumns.put("name", new ColumnSchema(0, "name", "TEXT", null, true, 1));
        filmRollColumns.put("model", new ColumnSchema(0, "model", "TEXT", null, true, 1));
        filmRollColumns.put("cameraModel", new ColumnSchema(0, "cameraModel", "TEXT", null, false, 1));
        filmRollColumns.put("cameraModelId", new ColumnSchema(0, "cameraModelId", "TEXT", null, false, 1));
        filmRollColumns.put("lensModel", new ColumnSchema(0, "lensModel", "TEXT", null, false, 1));
        filmRollColumns.put("lensModelId", new ColumnSchema(0, "lensModelId", "TEXT", null, false, 1));
        filmRollColumns.put("lensModelsJson", new ColumnSchema(0, "lensModelsJson", "TEXT", null, false, 1));
        filmRollColumns.put("isCustom", new ColumnSchema(0, "isCustom", "INTEGER", null, true, 1));
        filmRollColumns.put("createdAt", new ColumnSchema(0, "createdAt", "INTEGER", null, true, 1));
        filmRollColumns.put("shootingDateAt", new ColumnSchema(0, "shootingDateAt", "INTEGER", null, false, 1));
        filmRollColumns.put("shootingStartDateAt", new ColumnSchema(0, "shootingStartDateAt", "INTEGER", null, false, 1));
        filmRollColumns.put("shootingEndDateAt", new ColumnSchema(0, "shootingEndDateAt", "INTEGER", null, false, 1));
        filmRollColumns.put("locationsJson", new ColumnSchema(0, "locationsJson", "TEXT", null, false, 1));
        filmRollColumns.put("photosJson", new ColumnSchema(0, "photosJson", "TEXT", null, true, 1));
        filmRollColumns.put("photoCount", new ColumnSchema(0, "photoCount", "INTEGER", null, true, 1));
        filmRollColumns.put("coverUrl", new ColumnSchema(0, "coverUrl", "TEXT", null, false, 1));
        filmRollColumns.put("modelId", new ColumnSchema(0, "modelId", "TEXT", null, false, 1));
        filmRollColumns.put("labId", new ColumnSchema(0, "labId", "TEXT", null, false, 1));
        filmRollColumns.put("labName", new ColumnSchema(0, "labName", "TEXT", null, false, 1));
        filmRollColumns.put("frameFormat", new ColumnSchema(0, "frameFormat", "TEXT", null, false, 1));
        filmRollColumns.put("frameSize", new ColumnSchema(0, "frameSize", "TEXT", null, false, 1));
        filmRollColumns.put("frameSizeId", new ColumnSchema(0, "frameSizeId", "TEXT", null, false, 1));
        filmRollColumns.put("secret", new ColumnSchema(0, "secret", "TEXT", null, false, 1));
        filmRollColumns.put("orderStatus", new ColumnSchema(0, "orderStatus", "TEXT", null, false, 1));
        filmRollColumns.put("rawStatus", new ColumnSchema(0, "rawStatus", "TEXT", null, false, 1));
        filmRollColumns.put("photoEvidenceJson", new ColumnSchema(0, "photoEvidenceJson", "TEXT", null, false, 1));
        filmRollColumns.put("returnPhotosUrl", new ColumnSchema(0, "returnPhotosUrl", "TEXT", null, false, 1));
        filmRollColumns.put("trackingNumber", new ColumnSchema(0, "trackingNumber", "TEXT", null, false, 1));
        filmRollColumns.put("returnPhotosJson", new ColumnSchema(0, "returnPhotosJson", "TEXT", null, false, 1));
        filmRollColumns.put("orderNumber", new ColumnSchema(0, "orderNumber", "TEXT", null, false, 1));
        filmRollColumns.put("orderUuid", new ColumnSchema(0, "orderUuid", "TEXT", null, false, 1));
        filmRollColumns.put("orderItemId", new ColumnSchema(0, "orderItemId", "TEXT", null, false, 1));
        filmRollColumns.put("rollUuid", new ColumnSchema(0, "rollUuid", "TEXT", null, false, 1));
        filmRollColumns.put("orderRollIndex", new ColumnSchema(0, "orderRollIndex", "INTEGER", null, false, 1));
        filmRollColumns.put("hiddenReturnPhotoIdsJson", new ColumnSchema(0, "hiddenReturnPhotoIdsJson", "TEXT", null, false, 1));
        filmRollColumns.put("returnTombstonesJson", new ColumnSchema(0, "returnTombstonesJson", "TEXT", null, false, 1));
        filmRollColumns.put("returnPhotoOverridesJson", new ColumnSchema(0, "returnPhotoOverridesJson", "TEXT", null, false, 1));
        filmRollColumns.put("photoRotationOverridesJson", new ColumnSchema(0, "photoRotationOverridesJson", "TEXT", null, false, 1));
        filmRollColumns.put("isPushProcess", new ColumnSchema(0, "isPushProcess", "INTEGER", null, true, 1));
        filmRollColumns.put("isExpired", new ColumnSchema(0, "isExpired", "INTEGER", null, true, 1));
        filmRollColumns.put("developmentFilmInfo", new ColumnSchema(0, "developmentFilmInfo", "TEXT", null, false, 1));
        filmRollColumns.put("developmentProcess", new ColumnSchema(0, "developmentProcess", "TEXT", null, false, 1));
        filmRollColumns.put("developmentReturnFilm", new ColumnSchema(0, "developmentReturnFilm", "INTEGER", null, true, 1));
        filmRollColumns.put("developmentReturnCanister", new ColumnSchema(0, "developmentReturnCanister", "INTEGER", null, true, 1));
        filmRollColumns.put("developmentNotes", new ColumnSchema(0, "developmentNotes", "TEXT", null, false, 1));
        filmRollColumns.put("developmentScheduledDateAt", new ColumnSchema(0, "developmentScheduledDateAt", "INTEGER", null, false, 1));
        filmRollColumns.put("developmentScannerModel", new ColumnSchema(0, "developmentScannerModel", "TEXT", null, false, 1));
        filmRollColumns.put("developmentScannerModelId", new ColumnSchema(0, "developmentScannerModelId", "TEXT", null, false, 1));
        filmRollColumns.put("photoSortOrder", new ColumnSchema(0, "photoSortOrder", "TEXT", null, false, 1));
        filmRollColumns.put("detailPhotoOrderJson", new ColumnSchema(0, "detailPhotoOrderJson", "TEXT", null, false, 1));
        filmRollColumns.put("notes", new ColumnSchema(0, "notes", "TEXT", null, false, 1));
        filmRollColumns.put("halfFrameSplitStateJson", new ColumnSchema(0, "halfFrameSplitStateJson", "TEXT", null, false, 1));
        filmRollColumns.put("cloudSyncEnabled", new ColumnSchema(0, "cloudSyncEnabled", "INTEGER", null, true, 1));
        filmRollColumns.put("syncStatus", new ColumnSchema(0, "syncStatus", "TEXT", null, true, 1));
        filmRollColumns.put("serverVersion", new ColumnSchema(0, "serverVersion", "INTEGER", null, true, 1));
        filmRollColumns.put("lastSyncedAt", new ColumnSchema(0, "lastSyncedAt", "INTEGER", null, false, 1));
        filmRollColumns.put("ownerScope", new ColumnSchema(0, "ownerScope", "TEXT", null, true, 1));
        filmRollColumns.put("ownerUserId", new ColumnSchema(0, "ownerUserId", "TEXT", null, false, 1));
        filmRollColumns.put("pendingLoginMigration", new ColumnSchema(0, "pendingLoginMigration", "INTEGER", null, true, 1));
        filmRollColumns.put("loc_latitude", new ColumnSchema(0, "loc_latitude", "REAL", null, false, 1));
        filmRollColumns.put("loc_longitude", new ColumnSchema(0, "loc_longitude", "REAL", null, false, 1));
        filmRollColumns.put("loc_address", new ColumnSchema(0, "loc_address", "TEXT", null, false, 1));
        filmRollColumns.put("loc_country", new ColumnSchema(0, "loc_country", "TEXT", null, false, 1));
        filmRollColumns.put("loc_province", new ColumnSchema(0, "loc_province", "TEXT", null, false, 1));
        filmRollColumns.put("loc_city", new ColumnSchema(0, "loc_city", "TEXT", null, false, 1));
        filmRollColumns.put("loc_district", new ColumnSchema(0, "loc_district", "TEXT", null, false, 1));
        filmRollColumns.put("loc_name", new ColumnSchema(0, "loc_name", "TEXT", null, false, 1));
        filmRollColumns.put("loc_isWgs84", new ColumnSchema(0, "loc_isWgs84", "INTEGER", null, false, 1));
        // Both sets stay empty because createAllTables creates no foreign key or index on
        // film_rolls.
        Set filmRollForeignKeys = new LinkedHashSet();
        Set filmRollIndices = new LinkedHashSet();
        TableSchema filmRollExpected = new TableSchema("film_rolls", filmRollColumns, filmRollForeignKeys, filmRollIndices);
        TableSchema filmRollFound = AlertDialogs.readTableInfo(db, "film_rolls");
        // On a mismatch, the message names the table and its entity class and prints both schemas
        // after "Expected:" and "Found:" on separate lines.
        if (!filmRollExpected.equals(filmRollFound)) {
            return new BooleanStringPair(false, "film_rolls(com.selrotec.data.local.entity.FilmRollEntity).\n Expected:\n" + filmRollExpected + "\n Found:\n" + filmRollFound);
        }
        Map uploadQueueColumns = new LinkedHashMap();
        // photoId carries the primary-key marker 1 here, matching PRIMARY KEY(`photoId`) in the
        // DDL.
        uploadQueueColumns.put("photoId", new ColumnSchema(1, "photoId", "TEXT", null, true, 1));
        uploadQueueColumns.put("filmRollId", new ColumnSchema(0, "filmRollId", "TEXT", null, true, 1));
        uploadQueueColumns.put("sourcePath", new ColumnSchema(0, "sourcePath", "TEXT", null, true, 1));
        uploadQueueColumns.put("sourceType", new ColumnSchema(0, "sourceType", "TEXT", null, true, 1));
        uploadQueueColumns.put("fileSize", new ColumnSchema(0, "fileSize", "INTEGER", null, true, 1));
        uploadQueueColumns.put("mimeType", new ColumnSchema(0, "mimeType", "TEXT", null, true, 1));
        uploadQueueColumns.put("status", new ColumnSchema(0, "status", "TEXT", null, true, 1));
        uploadQueueColumns.put("cloudKey", new ColumnSchema(0, "cloudKey", "TEXT", null, false, 1));
        uploadQueueColumns.put("retryCount", new ColumnSchema(0, "retryCount", "INTEGER", null, true, 1));
        uploadQueueColumns.put("lastError", new ColumnSchema(0, "lastError", "TEXT", null, false, 1));
        uploadQueueColumns.put("createdAt", new ColumnSchema(0, "createdAt", "INTEGER", null, true, 1));
        uploadQueueColumns.put("updatedAt", new ColumnSchema(0, "updatedAt", "INTEGER", null, true, 1));
        uploadQueueColumns.put("fileName", new ColumnSchema(0, "fileName", "TEXT", null, true, 1));
        Set uploadQueueForeignKeys = new LinkedHashSet();
        // No index is expected on the upload queue, matching its DDL.
        Set uploadQueueIndices = new LinkedHashSet();
        TableSchema uploadQueueExpected = new TableSchema("photo_upload_queue", uploadQueueColumns, uploadQueueForeignKeys, uploadQueueIndices);
        TableSchema uploadQueueFound = AlertDialogs.readTableInfo(db, "photo_upload_queue");
        if (!uploadQueueExpected.equals(uploadQueueFound)) {
            return new BooleanStringPair(false, "photo_upload_queue(com.selrotec.data.local.entity.PhotoUploadTask).\n Expected:\n" + uploadQueueExpected + "\n Found:\n" + uploadQueueFound);
        }
        Map backfillColumns = new LinkedHashMap();
        backfillColumns.put("photoId", new ColumnSchema(1, "photoId", "TEXT", null, true, 1));
        backfillColumns.put("filmRollId", new ColumnSchema(0, "filmRollId", "TEXT", null, true, 1));
        backfillColumns.put("sourceCloudKey", new ColumnSchema(0, "sourceCloudKey", "TEXT", null, true, 1));
        backfillColumns.put("status", new ColumnSchema(0, "status", "TEXT", null, true, 1));
        backfillColumns.put("metadataCandidate", new ColumnSchema(0, "metadataCandidate", "INTEGER", null, true, 1));
        backfillColumns.put("serverFallbackCandidate", new ColumnSchema(0, "serverFallbackCandidate", "INTEGER", null, true, 1));
        backfillColumns.put("serverSignalReason", new ColumnSchema(0, "serverSignalReason", "TEXT", null, false, 1));
        backfillColumns.put("sourceContentType", new ColumnSchema(0, "sourceContentType", "TEXT", null, false, 1));
        backfillColumns.put("sourceFileName", new ColumnSchema(0, "sourceFileName", "TEXT", null, false, 1));
        backfillColumns.put("fingerprintMimeType", new ColumnSchema(0, "fingerprintMimeType", "TEXT", null, false, 1));
        // expectedFileSize is the one INTEGER column in this table that may be NULL, so its
        // boolean is false, as its DDL has no NOT NULL.
        backfillColumns.put("expectedFileSize", new ColumnSchema(0, "expectedFileSize", "INTEGER", null, false, 1));
        backfillColumns.put("attemptCount", new ColumnSchema(0, "attemptCount", "INTEGER", null, true, 1));
        backfillColumns.put("nextAttemptAt", new ColumnSchema(0, "nextAttemptAt", "INTEGER", null, true, 1));
        backfillColumns.put("lastErrorType", new ColumnSchema(0, "lastErrorType", "TEXT", null, false, 1));
        backfillColumns.put("lastErrorMessage", new ColumnSchema(0, "lastErrorMessage", "TEXT", null, false, 1));
        backfillColumns.put("downloadedOriginalPath", new ColumnSchema(0, "downloadedOriginalPath", "TEXT", null, false, 1));
        backfillColumns.put("generatedProxyPath", new ColumnSchema(0, "generatedProxyPath", "TEXT", null, false, 1));
        backfillColumns.put("pendingThumbCloudKey", new ColumnSchema(0, "pendingThumbCloudKey", "TEXT", null, false, 1));
        backfillColumns.put("createdAt", new ColumnSchema(0, "createdAt", "INTEGER", null, true, 1));
        backfillColumns.put("updatedAt", new ColumnSchema(0, "updatedAt", "INTEGER", null, true, 1));
        Set backfillForeignKeys = new LinkedHashSet();
        Set backfillIndices = new LinkedHashSet();
        // Each IndexSchema repeats one CREATE INDEX from createAllTables, with the same name, the
        // same column order and one ASC per column: status and nextAttemptAt give two ASC entries,
        // filmRollId gives one.
        backfillIndices.add(new IndexSchema("index_cloud_proxy_backfill_tasks_status_nextAttemptAt", CollectionsKt.listOf("status", "nextAttemptAt"), CollectionsKt.listOf("ASC", "ASC"), false));
        backfillIndices.add(new IndexSchema("index_cloud_proxy_backfill_tasks_filmRollId", CollectionsKt.listOf("filmRollId"), CollectionsKt.listOf("ASC"), false));
        TableSchema backfillExpected = new TableSchema("cloud_proxy_backfill_tasks", backfillColumns, backfillForeignKeys, backfillIndices);
        TableSchema backfillFound = AlertDialogs.readTableInfo(db, "cloud_proxy_backfill_tasks");
        // Reaching this check means film_rolls and photo_upload_queue have already matched.
        if (backfillExpected.equals(backfillFound)) {
            return new BooleanStringPair(true, null);
        }
        // Only a mismatch in the third table reaches here, and it uses the same Expected/Found
        // message layout as the other two.
        return new BooleanStringPair(false, "cloud_proxy_backfill_tasks(com.selrotec.data.local.entity.CloudProxyBackfillTask).\n Expected:\n" + backfillExpected + "\n Found:\n" + backfillFound);
    }
}
