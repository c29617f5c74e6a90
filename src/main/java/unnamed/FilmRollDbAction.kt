/*
 * Turns one string and a small numeric selector into a single-argument function, where kind
 * decides whether value becomes a SQL bind parameter, a new Photo field, an id to compare against,
 * or an accessibility description. invoke casts its argument to whatever the chosen kind expects:
 * a DatabaseConnection for the query and update kinds, a Photo or FilmRollEntity for the mapping
 * kinds, and a SemanticsPropertyReceiver for the semantics kinds. Pairing a kind with the wrong
 * argument type ends in a ClassCastException. The database kinds each prepare one statement, bind
 * value to its only placeholder, step it and close it in a finally block. The row readers turn
 * SQLite integers into Booleans and rebuild an embedded location from columns prefixed loc_.
 */
package unnamed

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.contentDescription

import com.selrotec.data.local.entity.CloudProxyBackfillTask
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import unnamed.AppUtils.getColumnIndexOrThrow

/**
 * Single-argument callback bound to one string; [kind] selects what it does with its argument.
 */
class FilmRollDbAction(val value: String, val kind: Byte) : (Any?) -> Any? {

    constructor(repository: FilmRollRepository, value: String, kind: Byte) : this(value, kind)

    /**
     * Returns every film_rolls row whose cloudSyncEnabled flag is 1 and whose syncStatus equals
     * value, each mapped to a FilmRollEntity. Rows come back in whatever order SQLite produces,
     * since the query has no ORDER BY. When nothing matches, the loop body never runs and the
     * result is an empty list, not null. Kind 9 of invoke is the only caller shown, and it passes
     * its DatabaseConnection straight through.
     */
    private fun loadCloudSyncFilmRolls(connection: DatabaseConnection): List<FilmRollEntity> {
        // The flag is compared against the literal 1 in SQL, so only rows storing exactly that
        // integer are selected. The syncStatus filter is the single placeholder, filled from value
        // just below.
        val stmt = connection.prepare("SELECT * FROM film_rolls WHERE cloudSyncEnabled = 1 AND syncStatus = ?")
        // prepare is called before the try, so a failure there leaves nothing to close. Once the
        // statement exists, the finally block closes it on every exit: a normal return, a failed
        // column lookup or a failure while building an entity.
        try {
            // Placeholders are numbered from 1, so index 1 here is the syncStatus placeholder.
            // Binding must happen before the first step, because stepping runs the query with
            // whatever is bound at that moment.
            stmt.bindText(1, value)
            val result = mutableListOf<FilmRollEntity>()
            // Every column position is looked up by name once, before any row is read. The loop
            // then reuses the same integer for each row. With SELECT *, reading by name keeps the
            // mapping correct no matter where a column sits in the table. If a lookup fails, the
            // finally block still closes the statement.
            val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
            val _columnIndexOfName = getColumnIndexOrThrow(stmt, "name")
            val _columnIndexOfModel = getColumnIndexOrThrow(stmt, "model")
            val _columnIndexOfCameraModel = getColumnIndexOrThrow(stmt, "cameraModel")
            val _columnIndexOfCameraModelId = getColumnIndexOrThrow(stmt, "cameraModelId")
            val _columnIndexOfLensModel = getColumnIndexOrThrow(stmt, "lensModel")
            val _columnIndexOfLensModelId = getColumnIndexOrThrow(stmt, "lensModelId")
            val _columnIndexOfLensModelsJson = getColumnIndexOrThrow(stmt, "lensModelsJson")
            val _columnIndexOfIsCustom = getColumnIndexOrThrow(stmt, "isCustom")
            val _columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
            val _columnIndexOfShootingDateAt = getColumnIndexOrThrow(stmt, "shootingDateAt")
            val _columnIndexOfShootingStartDateAt = getColumnIndexOrThrow(stmt, "shootingStartDateAt")
            val _columnIndexOfShootingEndDateAt = getColumnIndexOrThrow(stmt, "shootingEndDateAt")
            val _columnIndexOfLocationsJson = getColumnIndexOrThrow(stmt, "locationsJson")
            val _columnIndexOfPhotosJson = getColumnIndexOrThrow(stmt, "photosJson")
            val _columnIndexOfPhotoCount = getColumnIndexOrThrow(stmt, "photoCount")
            val _columnIndexOfCoverUrl = getColumnIndexOrThrow(stmt, "coverUrl")
            val _columnIndexOfModelId = getColumnIndexOrThrow(stmt, "modelId")
            val _columnIndexOfLabId = getColumnIndexOrThrow(stmt, "labId")
            val _columnIndexOfLabName = getColumnIndexOrThrow(stmt, "labName")
            val _columnIndexOfFrameFormat = getColumnIndexOrThrow(stmt, "frameFormat")
            val _columnIndexOfFrameSize = getColumnIndexOrThrow(stmt, "frameSize")
            val _columnIndexOfFrameSizeId = getColumnIndexOrThrow(stmt, "frameSizeId")
            val _columnIndexOfSecret = getColumnIndexOrThrow(stmt, "secret")
            val _columnIndexOfOrderStatus = getColumnIndexOrThrow(stmt, "orderStatus")
            val _columnIndexOfRawStatus = getColumnIndexOrThrow(stmt, "rawStatus")
            val _columnIndexOfPhotoEvidenceJson = getColumnIndexOrThrow(stmt, "photoEvidenceJson")
            val _columnIndexOfReturnPhotosUrl = getColumnIndexOrThrow(stmt, "returnPhotosUrl")
            val _columnIndexOfTrackingNumber = getColumnIndexOrThrow(stmt, "trackingNumber")
            val _columnIndexOfReturnPhotosJson = getColumnIndexOrThrow(stmt, "returnPhotosJson")
            val _columnIndexOfOrderNumber = getColumnIndexOrThrow(stmt, "orderNumber")
            val _columnIndexOfOrderUuid = getColumnIndexOrThrow(stmt, "orderUuid")
            val _columnIndexOfOrderItemId = getColumnIndexOrThrow(stmt, "orderItemId")
            val _columnIndexOfRollUuid = getColumnIndexOrThrow(stmt, "rollUuid")
            val _columnIndexOfOrderRollIndex = getColumnIndexOrThrow(stmt, "orderRollIndex")
            val _columnIndexOfHiddenReturnPhotoIdsJson = getColumnIndexOrThrow(stmt, "hiddenReturnPhotoIdsJson")
            val _columnIndexOfReturnTombstonesJson = getColumnIndexOrThrow(stmt, "returnTombstonesJson")
            val _columnIndexOfReturnPhotoOverridesJson = getColumnIndexOrThrow(stmt, "returnPhotoOverridesJson")
            val _columnIndexOfPhotoRotationOverridesJson = getColumnIndexOrThrow(stmt, "photoRotationOverridesJson")
            val _columnIndexOfIsPushProcess = getColumnIndexOrThrow(stmt, "isPushProcess")
            val _columnIndexOfIsExpired = getColumnIndexOrThrow(stmt, "isExpired")
            val _columnIndexOfDevelopmentFilmInfo = getColumnIndexOrThrow(stmt, "developmentFilmInfo")
            val _columnIndexOfDevelopmentProcess = getColumnIndexOrThrow(stmt, "developmentProcess")
            val _columnIndexOfDevelopmentReturnFilm = getColumnIndexOrThrow(stmt, "developmentReturnFilm")
            val _columnIndexOfDevelopmentReturnCanister = getColumnIndexOrThrow(stmt, "developmentReturnCanister")
            val _columnIndexOfDevelopmentNotes = getColumnIndexOrThrow(stmt, "developmentNotes")
            val _columnIndexOfDevelopmentScheduledDateAt = getColumnIndexOrThrow(stmt, "developmentScheduledDateAt")
            val _columnIndexOfDevelopmentScannerModel = getColumnIndexOrThrow(stmt, "developmentScannerModel")
            val _columnIndexOfDevelopmentScannerModelId = getColumnIndexOrThrow(stmt, "developmentScannerModelId")
            val _columnIndexOfPhotoSortOrder = getColumnIndexOrThrow(stmt, "photoSortOrder")
            val _columnIndexOfDetailPhotoOrderJson = getColumnIndexOrThrow(stmt, "detailPhotoOrderJson")
            val _columnIndexOfNotes = getColumnIndexOrThrow(stmt, "notes")
            val _columnIndexOfHalfFrameSplitStateJson = getColumnIndexOrThrow(stmt, "halfFrameSplitStateJson")
            val _columnIndexOfCloudSyncEnabled = getColumnIndexOrThrow(stmt, "cloudSyncEnabled")
            val _columnIndexOfSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
            val _columnIndexOfServerVersion = getColumnIndexOrThrow(stmt, "serverVersion")
            val _columnIndexOfLastSyncedAt = getColumnIndexOrThrow(stmt, "lastSyncedAt")
            val _columnIndexOfOwnerScope = getColumnIndexOrThrow(stmt, "ownerScope")
            val _columnIndexOfOwnerUserId = getColumnIndexOrThrow(stmt, "ownerUserId")
            val _columnIndexOfPendingLoginMigration = getColumnIndexOrThrow(stmt, "pendingLoginMigration")
            // The nine loc_ columns hold the flattened fields of the embedded LocationInfoEmbed.
            // They are numbered 1 to 9 in the order latitude, longitude, address, country,
            // province, city, district, name, isWgs84, and the location block below relies on that
            // numbering.
            val _columnIndexOfLocation1 = getColumnIndexOrThrow(stmt, "loc_latitude")
            val _columnIndexOfLocation2 = getColumnIndexOrThrow(stmt, "loc_longitude")
            val _columnIndexOfLocation3 = getColumnIndexOrThrow(stmt, "loc_address")
            val _columnIndexOfLocation4 = getColumnIndexOrThrow(stmt, "loc_country")
            val _columnIndexOfLocation5 = getColumnIndexOrThrow(stmt, "loc_province")
            val _columnIndexOfLocation6 = getColumnIndexOrThrow(stmt, "loc_city")
            val _columnIndexOfLocation7 = getColumnIndexOrThrow(stmt, "loc_district")
            val _columnIndexOfLocation8 = getColumnIndexOrThrow(stmt, "loc_name")
            val _columnIndexOfLocation9 = getColumnIndexOrThrow(stmt, "loc_isWgs84")
            // Each step moves to the next result row and returns false once the rows run out. Zero
            // matching rows therefore skip straight to the return with an empty list.
            while (stmt.step()) {
                val _tmpId: String
                // id, name and model are read with no isNull check, because the entity declares
                // them non-null. These columns are expected never to hold NULL.
                _tmpId = stmt.getText(_columnIndexOfId)
                val _tmpName: String
                _tmpName = stmt.getText(_columnIndexOfName)
                val _tmpModel: String
                _tmpModel = stmt.getText(_columnIndexOfModel)
                val _tmpCameraModel: String?
                if (stmt.isNull(_columnIndexOfCameraModel)) {
                    _tmpCameraModel = null
                } else {
                    _tmpCameraModel = stmt.getText(_columnIndexOfCameraModel)
                }
                val _tmpCameraModelId: String?
                if (stmt.isNull(_columnIndexOfCameraModelId)) {
                    _tmpCameraModelId = null
                } else {
                    _tmpCameraModelId = stmt.getText(_columnIndexOfCameraModelId)
                }
                val _tmpLensModel: String?
                if (stmt.isNull(_columnIndexOfLensModel)) {
                    _tmpLensModel = null
                } else {
                    _tmpLensModel = stmt.getText(_columnIndexOfLensModel)
                }
                val _tmpLensModelId: String?
                if (stmt.isNull(_columnIndexOfLensModelId)) {
                    _tmpLensModelId = null
                } else {
                    _tmpLensModelId = stmt.getText(_columnIndexOfLensModelId)
                }
                val _tmpLensModelsJson: String?
                if (stmt.isNull(_columnIndexOfLensModelsJson)) {
                    _tmpLensModelsJson = null
                } else {
                    _tmpLensModelsJson = stmt.getText(_columnIndexOfLensModelsJson)
                }
                val _tmpIsCustom: Boolean
                val _tmp: Int
                // Booleans are stored as integers. The value is read as a Long, narrowed to Int
                // and compared with zero, so 0 gives false and 1 gives true. A column with no null
                // check, like this one, is always mapped to true or false and never to null.
                _tmp = stmt.getLong(_columnIndexOfIsCustom).toInt()
                _tmpIsCustom = _tmp != 0
                val _tmpCreatedAt: Long
                // createdAt is a required timestamp, read directly as a Long with no null
                // handling, unlike the shooting date columns that follow.
                _tmpCreatedAt = stmt.getLong(_columnIndexOfCreatedAt)
                val _tmpShootingDateAt: Long?
                if (stmt.isNull(_columnIndexOfShootingDateAt)) {
                    _tmpShootingDateAt = null
                } else {
                    _tmpShootingDateAt = stmt.getLong(_columnIndexOfShootingDateAt)
                }
                val _tmpShootingStartDateAt: Long?
                if (stmt.isNull(_columnIndexOfShootingStartDateAt)) {
                    _tmpShootingStartDateAt = null
                } else {
                    _tmpShootingStartDateAt = stmt.getLong(_columnIndexOfShootingStartDateAt)
                }
                val _tmpShootingEndDateAt: Long?
                if (stmt.isNull(_columnIndexOfShootingEndDateAt)) {
                    _tmpShootingEndDateAt = null
                } else {
                    _tmpShootingEndDateAt = stmt.getLong(_columnIndexOfShootingEndDateAt)
                }
                val _tmpLocationsJson: String?
                if (stmt.isNull(_columnIndexOfLocationsJson)) {
                    _tmpLocationsJson = null
                } else {
                    _tmpLocationsJson = stmt.getText(_columnIndexOfLocationsJson)
                }
                val _tmpPhotosJson: String
                // photosJson is required text and is read directly. photoCount on the next line
                // comes from its own column and is not computed from the JSON here, so the two are
                // only as consistent as whatever wrote the row.
                _tmpPhotosJson = stmt.getText(_columnIndexOfPhotosJson)
                val _tmpPhotoCount: Int
                // The count is stored as a SQLite integer, read as a Long and narrowed to the
                // entity's Int field with toInt.
                _tmpPhotoCount = stmt.getLong(_columnIndexOfPhotoCount).toInt()
                val _tmpCoverUrl: String?
                if (stmt.isNull(_columnIndexOfCoverUrl)) {
                    _tmpCoverUrl = null
                } else {
                    _tmpCoverUrl = stmt.getText(_columnIndexOfCoverUrl)
                }
                val _tmpModelId: String?
                if (stmt.isNull(_columnIndexOfModelId)) {
                    _tmpModelId = null
                } else {
                    _tmpModelId = stmt.getText(_columnIndexOfModelId)
                }
                val _tmpLabId: String?
                if (stmt.isNull(_columnIndexOfLabId)) {
                    _tmpLabId = null
                } else {
                    _tmpLabId = stmt.getText(_columnIndexOfLabId)
                }
                val _tmpLabName: String?
                if (stmt.isNull(_columnIndexOfLabName)) {
                    _tmpLabName = null
                } else {
                    _tmpLabName = stmt.getText(_columnIndexOfLabName)
                }
                val _tmpFrameFormat: String?
                if (stmt.isNull(_columnIndexOfFrameFormat)) {
                    _tmpFrameFormat = null
                } else {
                    _tmpFrameFormat = stmt.getText(_columnIndexOfFrameFormat)
                }
                val _tmpFrameSize: String?
                if (stmt.isNull(_columnIndexOfFrameSize)) {
                    _tmpFrameSize = null
                } else {
                    _tmpFrameSize = stmt.getText(_columnIndexOfFrameSize)
                }
                val _tmpFrameSizeId: String?
                if (stmt.isNull(_columnIndexOfFrameSizeId)) {
                    _tmpFrameSizeId = null
                } else {
                    _tmpFrameSizeId = stmt.getText(_columnIndexOfFrameSizeId)
                }
                val _tmpSecret: String?
                if (stmt.isNull(_columnIndexOfSecret)) {
                    _tmpSecret = null
                } else {
                    _tmpSecret = stmt.getText(_columnIndexOfSecret)
                }
                val _tmpOrderStatus: String?
                if (stmt.isNull(_columnIndexOfOrderStatus)) {
                    _tmpOrderStatus = null
                } else {
                    _tmpOrderStatus = stmt.getText(_columnIndexOfOrderStatus)
                }
                val _tmpRawStatus: String?
                if (stmt.isNull(_columnIndexOfRawStatus)) {
                    _tmpRawStatus = null
                } else {
                    _tmpRawStatus = stmt.getText(_columnIndexOfRawStatus)
                }
                val _tmpPhotoEvidenceJson: String?
                if (stmt.isNull(_columnIndexOfPhotoEvidenceJson)) {
                    _tmpPhotoEvidenceJson = null
                } else {
                    _tmpPhotoEvidenceJson = stmt.getText(_columnIndexOfPhotoEvidenceJson)
                }
                val _tmpReturnPhotosUrl: String?
                if (stmt.isNull(_columnIndexOfReturnPhotosUrl)) {
                    _tmpReturnPhotosUrl = null
                } else {
                    _tmpReturnPhotosUrl = stmt.getText(_columnIndexOfReturnPhotosUrl)
                }
                val _tmpTrackingNumber: String?
                if (stmt.isNull(_columnIndexOfTrackingNumber)) {
                    _tmpTrackingNumber = null
                } else {
                    _tmpTrackingNumber = stmt.getText(_columnIndexOfTrackingNumber)
                }
                val _tmpReturnPhotosJson: String?
                if (stmt.isNull(_columnIndexOfReturnPhotosJson)) {
                    _tmpReturnPhotosJson = null
                } else {
                    _tmpReturnPhotosJson = stmt.getText(_columnIndexOfReturnPhotosJson)
                }
                val _tmpOrderNumber: String?
                if (stmt.isNull(_columnIndexOfOrderNumber)) {
                    _tmpOrderNumber = null
                } else {
                    _tmpOrderNumber = stmt.getText(_columnIndexOfOrderNumber)
                }
                val _tmpOrderUuid: String?
                if (stmt.isNull(_columnIndexOfOrderUuid)) {
                    _tmpOrderUuid = null
                } else {
                    _tmpOrderUuid = stmt.getText(_columnIndexOfOrderUuid)
                }
                val _tmpOrderItemId: String?
                if (stmt.isNull(_columnIndexOfOrderItemId)) {
                    _tmpOrderItemId = null
                } else {
                    _tmpOrderItemId = stmt.getText(_columnIndexOfOrderItemId)
                }
                val _tmpRollUuid: String?
                if (stmt.isNull(_columnIndexOfRollUuid)) {
                    _tmpRollUuid = null
                } else {
                    _tmpRollUuid = stmt.getText(_columnIndexOfRollUuid)
                }
                val _tmpOrderRollIndex: Int?
                if (stmt.isNull(_columnIndexOfOrderRollIndex)) {
                    // orderRollIndex is the one nullable integer among the order fields. NULL
                    // stays null, and a stored number is narrowed from Long to Int.
                    _tmpOrderRollIndex = null
                } else {
                    _tmpOrderRollIndex = stmt.getLong(_columnIndexOfOrderRollIndex).toInt()
                }
                val _tmpHiddenReturnPhotoIdsJson: String?
                if (stmt.isNull(_columnIndexOfHiddenReturnPhotoIdsJson)) {
                    _tmpHiddenReturnPhotoIdsJson = null
                } else {
                    _tmpHiddenReturnPhotoIdsJson = stmt.getText(_columnIndexOfHiddenReturnPhotoIdsJson)
                }
                val _tmpReturnTombstonesJson: String?
                if (stmt.isNull(_columnIndexOfReturnTombstonesJson)) {
                    _tmpReturnTombstonesJson = null
                } else {
                    _tmpReturnTombstonesJson = stmt.getText(_columnIndexOfReturnTombstonesJson)
                }
                val _tmpReturnPhotoOverridesJson: String?
                if (stmt.isNull(_columnIndexOfReturnPhotoOverridesJson)) {
                    _tmpReturnPhotoOverridesJson = null
                } else {
                    _tmpReturnPhotoOverridesJson = stmt.getText(_columnIndexOfReturnPhotoOverridesJson)
                }
                val _tmpPhotoRotationOverridesJson: String?
                if (stmt.isNull(_columnIndexOfPhotoRotationOverridesJson)) {
                    _tmpPhotoRotationOverridesJson = null
                } else {
                    _tmpPhotoRotationOverridesJson = stmt.getText(_columnIndexOfPhotoRotationOverridesJson)
                }
                val _tmpIsPushProcess: Boolean
                val _tmp_1: Int
                // isPushProcess and isExpired on the following lines use the same zero or non-zero
                // rule as isCustom, and both are required.
                _tmp_1 = stmt.getLong(_columnIndexOfIsPushProcess).toInt()
                _tmpIsPushProcess = _tmp_1 != 0
                val _tmpIsExpired: Boolean
                val _tmp_2: Int
                _tmp_2 = stmt.getLong(_columnIndexOfIsExpired).toInt()
                _tmpIsExpired = _tmp_2 != 0
                val _tmpDevelopmentFilmInfo: String?
                if (stmt.isNull(_columnIndexOfDevelopmentFilmInfo)) {
                    _tmpDevelopmentFilmInfo = null
                } else {
                    _tmpDevelopmentFilmInfo = stmt.getText(_columnIndexOfDevelopmentFilmInfo)
                }
                val _tmpDevelopmentProcess: String?
                if (stmt.isNull(_columnIndexOfDevelopmentProcess)) {
                    _tmpDevelopmentProcess = null
                } else {
                    _tmpDevelopmentProcess = stmt.getText(_columnIndexOfDevelopmentProcess)
                }
                val _tmpDevelopmentReturnFilm: Boolean
                val _tmp_3: Int
                // The two development return flags are mapped the same way. A stored 0 means
                // false, and any other number means true.
                _tmp_3 = stmt.getLong(_columnIndexOfDevelopmentReturnFilm).toInt()
                _tmpDevelopmentReturnFilm = _tmp_3 != 0
                val _tmpDevelopmentReturnCanister: Boolean
                val _tmp_4: Int
                _tmp_4 = stmt.getLong(_columnIndexOfDevelopmentReturnCanister).toInt()
                _tmpDevelopmentReturnCanister = _tmp_4 != 0
                val _tmpDevelopmentNotes: String?
                if (stmt.isNull(_columnIndexOfDevelopmentNotes)) {
                    _tmpDevelopmentNotes = null
                } else {
                    _tmpDevelopmentNotes = stmt.getText(_columnIndexOfDevelopmentNotes)
                }
                // The scheduled development date is an optional timestamp, so a roll with no
                // scheduled date carries null rather than 0.
                val _tmpDevelopmentScheduledDateAt: Long?
                if (stmt.isNull(_columnIndexOfDevelopmentScheduledDateAt)) {
                    _tmpDevelopmentScheduledDateAt = null
                } else {
                    _tmpDevelopmentScheduledDateAt = stmt.getLong(_columnIndexOfDevelopmentScheduledDateAt)
                }
                val _tmpDevelopmentScannerModel: String?
                if (stmt.isNull(_columnIndexOfDevelopmentScannerModel)) {
                    _tmpDevelopmentScannerModel = null
                } else {
                    _tmpDevelopmentScannerModel = stmt.getText(_columnIndexOfDevelopmentScannerModel)
                }
                val _tmpDevelopmentScannerModelId: String?
                if (stmt.isNull(_columnIndexOfDevelopmentScannerModelId)) {
                    _tmpDevelopmentScannerModelId = null
                } else {
                    _tmpDevelopmentScannerModelId = stmt.getText(_columnIndexOfDevelopmentScannerModelId)
                }
                val _tmpPhotoSortOrder: String?
                if (stmt.isNull(_columnIndexOfPhotoSortOrder)) {
                    _tmpPhotoSortOrder = null
                } else {
                    _tmpPhotoSortOrder = stmt.getText(_columnIndexOfPhotoSortOrder)
                }
                val _tmpDetailPhotoOrderJson: String?
                if (stmt.isNull(_columnIndexOfDetailPhotoOrderJson)) {
                    _tmpDetailPhotoOrderJson = null
                } else {
                    _tmpDetailPhotoOrderJson = stmt.getText(_columnIndexOfDetailPhotoOrderJson)
                }
                val _tmpNotes: String?
                if (stmt.isNull(_columnIndexOfNotes)) {
                    _tmpNotes = null
                } else {
                    _tmpNotes = stmt.getText(_columnIndexOfNotes)
                }
                val _tmpHalfFrameSplitStateJson: String?
                if (stmt.isNull(_columnIndexOfHalfFrameSplitStateJson)) {
                    _tmpHalfFrameSplitStateJson = null
                } else {
                    _tmpHalfFrameSplitStateJson = stmt.getText(_columnIndexOfHalfFrameSplitStateJson)
                }
                val _tmpCloudSyncEnabled: Boolean
                val _tmp_5: Int
                // Every row this query returns has cloudSyncEnabled = 1, so this flag comes out
                // true here. The column is still read, so the entity is built the same way as in
                // the single-row lookup of kind 8.
                _tmp_5 = stmt.getLong(_columnIndexOfCloudSyncEnabled).toInt()
                _tmpCloudSyncEnabled = _tmp_5 != 0
                val _tmpSyncStatus: String
                // The WHERE clause ties this column to value, so every entity in the result
                // carries a syncStatus equal to value under SQLite's comparison rules.
                _tmpSyncStatus = stmt.getText(_columnIndexOfSyncStatus)
                val _tmpServerVersion: Int
                // serverVersion is required and narrowed from Long to Int.
                _tmpServerVersion = stmt.getLong(_columnIndexOfServerVersion).toInt()
                val _tmpLastSyncedAt: Long?
                if (stmt.isNull(_columnIndexOfLastSyncedAt)) {
                    _tmpLastSyncedAt = null
                } else {
                    _tmpLastSyncedAt = stmt.getLong(_columnIndexOfLastSyncedAt)
                }
                val _tmpOwnerScope: String
                // ownerScope is required text. Kind 10 reads the same column in SQL, where it
                // updates only rows whose scope is the literal account_bound.
                _tmpOwnerScope = stmt.getText(_columnIndexOfOwnerScope)
                val _tmpOwnerUserId: String?
                if (stmt.isNull(_columnIndexOfOwnerUserId)) {
                    _tmpOwnerUserId = null
                } else {
                    _tmpOwnerUserId = stmt.getText(_columnIndexOfOwnerUserId)
                }
                val _tmpPendingLoginMigration: Boolean
                val _tmp_6: Int
                // pendingLoginMigration is another required integer flag, with 0 read as false and
                // other numbers as true.
                _tmp_6 = stmt.getLong(_columnIndexOfPendingLoginMigration).toInt()
                _tmpPendingLoginMigration = _tmp_6 != 0
                // The embedded location is absent when all of its columns are null.
                val _tmpLocation: LocationInfoEmbed?
                if (!(stmt.isNull(_columnIndexOfLocation1) && stmt.isNull(_columnIndexOfLocation2) && stmt.isNull(_columnIndexOfLocation3) && stmt.isNull(_columnIndexOfLocation4) && stmt.isNull(_columnIndexOfLocation5) && stmt.isNull(_columnIndexOfLocation6) && stmt.isNull(_columnIndexOfLocation7) && stmt.isNull(_columnIndexOfLocation8) && stmt.isNull(_columnIndexOfLocation9))
                ) {
                    // Once at least one loc_ column is non-null, each field is still checked on
                    // its own. A partly filled location keeps nulls in its gaps: a row with only
                    // loc_city set gives a LocationInfoEmbed holding that city and eight null
                    // fields.
                    val _tmpLatitude: Double?
                    if (stmt.isNull(_columnIndexOfLocation1)) {
                        _tmpLatitude = null
                    } else {
                        // Coordinates are read with getDouble, so latitude and longitude come back
                        // as floating-point values, not text.
                        _tmpLatitude = stmt.getDouble(_columnIndexOfLocation1)
                    }
                    val _tmpLongitude: Double?
                    if (stmt.isNull(_columnIndexOfLocation2)) {
                        _tmpLongitude = null
                    } else {
                        _tmpLongitude = stmt.getDouble(_columnIndexOfLocation2)
                    }
                    val _tmpAddress: String?
                    if (stmt.isNull(_columnIndexOfLocation3)) {
                        _tmpAddress = null
                    } else {
                        _tmpAddress = stmt.getText(_columnIndexOfLocation3)
                    }
                    val _tmpCountry: String?
                    if (stmt.isNull(_columnIndexOfLocation4)) {
                        _tmpCountry = null
                    } else {
                        _tmpCountry = stmt.getText(_columnIndexOfLocation4)
                    }
                    val _tmpProvince: String?
                    if (stmt.isNull(_columnIndexOfLocation5)) {
                        _tmpProvince = null
                    } else {
                        _tmpProvince = stmt.getText(_columnIndexOfLocation5)
                    }
                    val _tmpCity: String?
                    if (stmt.isNull(_columnIndexOfLocation6)) {
                        _tmpCity = null
                    } else {
                        _tmpCity = stmt.getText(_columnIndexOfLocation6)
                    }
                    val _tmpDistrict: String?
                    if (stmt.isNull(_columnIndexOfLocation7)) {
                        _tmpDistrict = null
                    } else {
                        _tmpDistrict = stmt.getText(_columnIndexOfLocation7)
                    }
                    val _tmpName_1: String?
                    if (stmt.isNull(_columnIndexOfLocation8)) {
                        _tmpName_1 = null
                    } else {
                        _tmpName_1 = stmt.getText(_columnIndexOfLocation8)
                    }
                    val _tmpIsWgs84: Boolean?
                    val _tmp_7: Int?
                    if (stmt.isNull(_columnIndexOfLocation9)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = stmt.getLong(_columnIndexOfLocation9).toInt()
                    }
                    // isWgs84 has three states. NULL stays null, 0 becomes false and any other
                    // integer becomes true. The let runs only when the intermediate Int is
                    // non-null.
                    _tmpIsWgs84 = _tmp_7?.let<Int, Boolean> { it != 0 }
                    // The embed is built with named arguments, so each argument is matched by name
                    // and not by position.
                    _tmpLocation = LocationInfoEmbed(
                        latitude = _tmpLatitude,
                        longitude = _tmpLongitude,
                        address = _tmpAddress,
                        country = _tmpCountry,
                        province = _tmpProvince,
                        city = _tmpCity,
                        district = _tmpDistrict,
                        name = _tmpName_1,
                        isWgs84 = _tmpIsWgs84,
                    )
                } else {
                    // When all nine loc_ columns are NULL, the entity gets no location object at
                    // all, not an object whose fields are all null. Callers can test location for
                    // null to find rolls without a stored place.
                    _tmpLocation = null
                }
                // One entity is appended per row, in the order rows are stepped. The location
                // built above is passed as a single nested value, and locationsJson is passed as
                // separate raw text.
                result.add(
                    FilmRollEntity(
                        id = _tmpId,
                        name = _tmpName,
                        model = _tmpModel,
                        cameraModel = _tmpCameraModel,
                        cameraModelId = _tmpCameraModelId,
                        lensModel = _tmpLensModel,
                        lensModelId = _tmpLensModelId,
                        lensModelsJson = _tmpLensModelsJson,
                        isCustom = _tmpIsCustom,
                        createdAt = _tmpCreatedAt,
                        shootingDateAt = _tmpShootingDateAt,
                        shootingStartDateAt = _tmpShootingStartDateAt,
                        shootingEndDateAt = _tmpShootingEndDateAt,
                        location = _tmpLocation,
                        locationsJson = _tmpLocationsJson,
                        photosJson = _tmpPhotosJson,
                        photoCount = _tmpPhotoCount,
                        coverUrl = _tmpCoverUrl,
                        modelId = _tmpModelId,
                        labId = _tmpLabId,
                        labName = _tmpLabName,
                        frameFormat = _tmpFrameFormat,
                        frameSize = _tmpFrameSize,
                        frameSizeId = _tmpFrameSizeId,
                        secret = _tmpSecret,
                        orderStatus = _tmpOrderStatus,
                        rawStatus = _tmpRawStatus,
                        photoEvidenceJson = _tmpPhotoEvidenceJson,
                        returnPhotosUrl = _tmpReturnPhotosUrl,
                        trackingNumber = _tmpTrackingNumber,
                        returnPhotosJson = _tmpReturnPhotosJson,
                        orderNumber = _tmpOrderNumber,
                        orderUuid = _tmpOrderUuid,
                        orderItemId = _tmpOrderItemId,
                        rollUuid = _tmpRollUuid,
                        orderRollIndex = _tmpOrderRollIndex,
                        hiddenReturnPhotoIdsJson = _tmpHiddenReturnPhotoIdsJson,
                        returnTombstonesJson = _tmpReturnTombstonesJson,
                        returnPhotoOverridesJson = _tmpReturnPhotoOverridesJson,
                        photoRotationOverridesJson = _tmpPhotoRotationOverridesJson,
                        isPushProcess = _tmpIsPushProcess,
                        isExpired = _tmpIsExpired,
                        developmentFilmInfo = _tmpDevelopmentFilmInfo,
                        developmentProcess = _tmpDevelopmentProcess,
                        developmentReturnFilm = _tmpDevelopmentReturnFilm,
                        developmentReturnCanister = _tmpDevelopmentReturnCanister,
                        developmentNotes = _tmpDevelopmentNotes,
                        developmentScheduledDateAt = _tmpDevelopmentScheduledDateAt,
                        developmentScannerModel = _tmpDevelopmentScannerModel,
                        developmentScannerModelId = _tmpDevelopmentScannerModelId,
                        photoSortOrder = _tmpPhotoSortOrder,
                        detailPhotoOrderJson = _tmpDetailPhotoOrderJson,
                        notes = _tmpNotes,
                        halfFrameSplitStateJson = _tmpHalfFrameSplitStateJson,
                        cloudSyncEnabled = _tmpCloudSyncEnabled,
                        syncStatus = _tmpSyncStatus,
                        serverVersion = _tmpServerVersion,
                        lastSyncedAt = _tmpLastSyncedAt,
                        ownerScope = _tmpOwnerScope,
                        ownerUserId = _tmpOwnerUserId,
                        pendingLoginMigration = _tmpPendingLoginMigration,
                    )
                )
            }
            // The result is returned from inside the try. The finally block still closes the
            // statement before control reaches the caller, and the list itself no longer needs the
            // statement.
            return result
        } finally {
                stmt.close()
            }
    }

    /**
     * Dispatches on kind widened to Int. The return type is Any?, so each caller must know what
     * its kind produces and cast the result: Unit for the statement and semantics kinds, a
     * nullable entity or task, a List, a Boolean or a new Photo. Any kind value not listed,
     * including negatives, falls to the final branch.
     */
    override fun invoke(o: Any?): Any? {
        when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: BasicTooltipKt.e")
            1 -> throw UnsupportedOperationException("library-internal: BottomSheetDefaults.a")
            // Kind 2 sets only the content description and returns Unit. This matches the final
            // else branch; unlike kinds 27 and 28, it leaves the role alone.
            2 -> { (o as SemanticsPropertyReceiver).contentDescription = value; return Unit }
            // Kind 3 fetches the backfill task for the photo whose id is value. LIMIT 1 caps the
            // result at one row, so the answer is either one CloudProxyBackfillTask or null.
            3 -> {
                // The cast runs before the statement is prepared, so passing a non-connection
                // throws before any database resource exists.
                val connection = o as DatabaseConnection
                val stmt = connection.prepare("SELECT * FROM cloud_proxy_backfill_tasks WHERE photoId = ? LIMIT 1")
                try {
                    stmt.bindText(1, value)
                    // Column positions for the backfill table are looked up by name once, before
                    // stepping, just as for film_rolls.
                    val _columnIndexOfPhotoId = getColumnIndexOrThrow(stmt, "photoId")
                    val _columnIndexOfFilmRollId = getColumnIndexOrThrow(stmt, "filmRollId")
                    val _columnIndexOfSourceCloudKey = getColumnIndexOrThrow(stmt, "sourceCloudKey")
                    val _columnIndexOfStatus = getColumnIndexOrThrow(stmt, "status")
                    val _columnIndexOfMetadataCandidate = getColumnIndexOrThrow(stmt, "metadataCandidate")
                    val _columnIndexOfServerFallbackCandidate = getColumnIndexOrThrow(stmt, "serverFallbackCandidate")
                    val _columnIndexOfServerSignalReason = getColumnIndexOrThrow(stmt, "serverSignalReason")
                    val _columnIndexOfSourceContentType = getColumnIndexOrThrow(stmt, "sourceContentType")
                    val _columnIndexOfSourceFileName = getColumnIndexOrThrow(stmt, "sourceFileName")
                    val _columnIndexOfFingerprintMimeType = getColumnIndexOrThrow(stmt, "fingerprintMimeType")
                    val _columnIndexOfExpectedFileSize = getColumnIndexOrThrow(stmt, "expectedFileSize")
                    val _columnIndexOfAttemptCount = getColumnIndexOrThrow(stmt, "attemptCount")
                    val _columnIndexOfNextAttemptAt = getColumnIndexOrThrow(stmt, "nextAttemptAt")
                    val _columnIndexOfLastErrorType = getColumnIndexOrThrow(stmt, "lastErrorType")
                    val _columnIndexOfLastErrorMessage = getColumnIndexOrThrow(stmt, "lastErrorMessage")
                    val _columnIndexOfDownloadedOriginalPath = getColumnIndexOrThrow(stmt, "downloadedOriginalPath")
                    val _columnIndexOfGeneratedProxyPath = getColumnIndexOrThrow(stmt, "generatedProxyPath")
                    val _columnIndexOfPendingThumbCloudKey = getColumnIndexOrThrow(stmt, "pendingThumbCloudKey")
                    val _columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
                    val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
                    val result: CloudProxyBackfillTask?
                    if (stmt.step()) {
                        val _tmpPhotoId: String = stmt.getText(_columnIndexOfPhotoId)
                        val _tmpFilmRollId: String = stmt.getText(_columnIndexOfFilmRollId)
                        val _tmpSourceCloudKey: String = stmt.getText(_columnIndexOfSourceCloudKey)
                        val _tmpStatus: String = stmt.getText(_columnIndexOfStatus)
                        // metadataCandidate and serverFallbackCandidate are stored as integers and
                        // turned into Booleans, with 0 as false and anything else as true.
                        val _tmpMetadataCandidate: Boolean = stmt.getLong(_columnIndexOfMetadataCandidate).toInt() != 0
                        val _tmpServerFallbackCandidate: Boolean = stmt.getLong(_columnIndexOfServerFallbackCandidate).toInt() != 0
                        // The optional descriptive and error fields follow the isNull-then-read
                        // pattern, so a task that has never failed keeps null lastErrorType and
                        // lastErrorMessage instead of empty strings.
                        val _tmpServerSignalReason: String? = if (stmt.isNull(_columnIndexOfServerSignalReason)) null else stmt.getText(_columnIndexOfServerSignalReason)
                        val _tmpSourceContentType: String? = if (stmt.isNull(_columnIndexOfSourceContentType)) null else stmt.getText(_columnIndexOfSourceContentType)
                        val _tmpSourceFileName: String? = if (stmt.isNull(_columnIndexOfSourceFileName)) null else stmt.getText(_columnIndexOfSourceFileName)
                        val _tmpFingerprintMimeType: String? = if (stmt.isNull(_columnIndexOfFingerprintMimeType)) null else stmt.getText(_columnIndexOfFingerprintMimeType)
                        // expectedFileSize is an optional Long, so an unknown size stays null and
                        // is not confused with a file of zero bytes.
                        val _tmpExpectedFileSize: Long? = if (stmt.isNull(_columnIndexOfExpectedFileSize)) null else stmt.getLong(_columnIndexOfExpectedFileSize)
                        // attemptCount is required and narrowed to Int. nextAttemptAt on the next
                        // line is a required Long timestamp with no null handling.
                        val _tmpAttemptCount: Int = stmt.getLong(_columnIndexOfAttemptCount).toInt()
                        val _tmpNextAttemptAt: Long = stmt.getLong(_columnIndexOfNextAttemptAt)
                        val _tmpLastErrorType: String? = if (stmt.isNull(_columnIndexOfLastErrorType)) null else stmt.getText(_columnIndexOfLastErrorType)
                        val _tmpLastErrorMessage: String? = if (stmt.isNull(_columnIndexOfLastErrorMessage)) null else stmt.getText(_columnIndexOfLastErrorMessage)
                        val _tmpDownloadedOriginalPath: String? = if (stmt.isNull(_columnIndexOfDownloadedOriginalPath)) null else stmt.getText(_columnIndexOfDownloadedOriginalPath)
                        val _tmpGeneratedProxyPath: String? = if (stmt.isNull(_columnIndexOfGeneratedProxyPath)) null else stmt.getText(_columnIndexOfGeneratedProxyPath)
                        val _tmpPendingThumbCloudKey: String? = if (stmt.isNull(_columnIndexOfPendingThumbCloudKey)) null else stmt.getText(_columnIndexOfPendingThumbCloudKey)
                        val _tmpCreatedAt: Long = stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpUpdatedAt: Long = stmt.getLong(_columnIndexOfUpdatedAt)
                        // The task is built with named arguments, one field per column read above.
                        result = CloudProxyBackfillTask(
                            photoId = _tmpPhotoId,
                            filmRollId = _tmpFilmRollId,
                            sourceCloudKey = _tmpSourceCloudKey,
                            status = _tmpStatus,
                            metadataCandidate = _tmpMetadataCandidate,
                            serverFallbackCandidate = _tmpServerFallbackCandidate,
                            serverSignalReason = _tmpServerSignalReason,
                            sourceContentType = _tmpSourceContentType,
                            sourceFileName = _tmpSourceFileName,
                            fingerprintMimeType = _tmpFingerprintMimeType,
                            expectedFileSize = _tmpExpectedFileSize,
                            attemptCount = _tmpAttemptCount,
                            nextAttemptAt = _tmpNextAttemptAt,
                            lastErrorType = _tmpLastErrorType,
                            lastErrorMessage = _tmpLastErrorMessage,
                            downloadedOriginalPath = _tmpDownloadedOriginalPath,
                            generatedProxyPath = _tmpGeneratedProxyPath,
                            pendingThumbCloudKey = _tmpPendingThumbCloudKey,
                            createdAt = _tmpCreatedAt,
                            updatedAt = _tmpUpdatedAt,
                        )
                    } else {
                        // When no row matches, null is returned. The caller receives it as Any?
                        // and must treat null as "no task for this photo".
                        result = null
                    }
                    return result
                } finally {
                    // The statement is closed whether a task, null or an exception leaves the try.
                    stmt.close()
                }
            }
            // Kind 4 removes every backfill task whose photoId equals value. No LIMIT applies, so
            // it removes however many rows match. The outcome is Unit whether zero, one or several
            // rows were deleted, because no change count is read.
            4 -> {
                val connection = o as DatabaseConnection
                val stmt = connection.prepare("DELETE FROM cloud_proxy_backfill_tasks WHERE photoId = ?")
                try {
                    stmt.bindText(1, value)
                    // For a DELETE, one step runs the whole statement. There are no result rows,
                    // so the Boolean from step is ignored.
                    stmt.step()
                } finally {
                    stmt.close()
                }
                return Unit
            }
            5 -> throw UnsupportedOperationException("library-internal: DatePickerDefaults.b")
            6 -> throw UnsupportedOperationException("library-internal: DatePickerKt.t")
            7 -> throw UnsupportedOperationException("library-internal: DatePickerKt.n")
            // Kind 8 loads one film roll by id and maps it exactly as loadCloudSyncFilmRolls does.
            // It returns the FilmRollEntity, or null when no row has that id.
            8 -> {
                val connection = o as DatabaseConnection
                // The query has no LIMIT, but the code steps only once below. If several rows
                // shared this id, only the first one SQLite returns would be mapped.
                val stmt = connection.prepare("SELECT * FROM film_rolls WHERE id = ?")
                try {
                    stmt.bindText(1, value)
                    val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
                    val _columnIndexOfName = getColumnIndexOrThrow(stmt, "name")
                    val _columnIndexOfModel = getColumnIndexOrThrow(stmt, "model")
                    val _columnIndexOfCameraModel = getColumnIndexOrThrow(stmt, "cameraModel")
                    val _columnIndexOfCameraModelId = getColumnIndexOrThrow(stmt, "cameraModelId")
                    val _columnIndexOfLensModel = getColumnIndexOrThrow(stmt, "lensModel")
                    val _columnIndexOfLensModelId = getColumnIndexOrThrow(stmt, "lensModelId")
                    val _columnIndexOfLensModelsJson = getColumnIndexOrThrow(stmt, "lensModelsJson")
                    val _columnIndexOfIsCustom = getColumnIndexOrThrow(stmt, "isCustom")
                    val _columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
                    val _columnIndexOfShootingDateAt = getColumnIndexOrThrow(stmt, "shootingDateAt")
                    val _columnIndexOfShootingStartDateAt = getColumnIndexOrThrow(stmt, "shootingStartDateAt")
                    val _columnIndexOfShootingEndDateAt = getColumnIndexOrThrow(stmt, "shootingEndDateAt")
                    val _columnIndexOfLocationsJson = getColumnIndexOrThrow(stmt, "locationsJson")
                    val _columnIndexOfPhotosJson = getColumnIndexOrThrow(stmt, "photosJson")
                    val _columnIndexOfPhotoCount = getColumnIndexOrThrow(stmt, "photoCount")
                    val _columnIndexOfCoverUrl = getColumnIndexOrThrow(stmt, "coverUrl")
                    val _columnIndexOfModelId = getColumnIndexOrThrow(stmt, "modelId")
                    val _columnIndexOfLabId = getColumnIndexOrThrow(stmt, "labId")
                    val _columnIndexOfLabName = getColumnIndexOrThrow(stmt, "labName")
                    val _columnIndexOfFrameFormat = getColumnIndexOrThrow(stmt, "frameFormat")
                    val _columnIndexOfFrameSize = getColumnIndexOrThrow(stmt, "frameSize")
                    val _columnIndexOfFrameSizeId = getColumnIndexOrThrow(stmt, "frameSizeId")
                    val _columnIndexOfSecret = getColumnIndexOrThrow(stmt, "secret")
                    val _columnIndexOfOrderStatus = getColumnIndexOrThrow(stmt, "orderStatus")
                    val _columnIndexOfRawStatus = getColumnIndexOrThrow(stmt, "rawStatus")
                    val _columnIndexOfPhotoEvidenceJson = getColumnIndexOrThrow(stmt, "photoEvidenceJson")
                    val _columnIndexOfReturnPhotosUrl = getColumnIndexOrThrow(stmt, "returnPhotosUrl")
                    val _columnIndexOfTrackingNumber = getColumnIndexOrThrow(stmt, "trackingNumber")
                    val _columnIndexOfReturnPhotosJson = getColumnIndexOrThrow(stmt, "returnPhotosJson")
                    val _columnIndexOfOrderNumber = getColumnIndexOrThrow(stmt, "orderNumber")
                    val _columnIndexOfOrderUuid = getColumnIndexOrThrow(stmt, "orderUuid")
                    val _columnIndexOfOrderItemId = getColumnIndexOrThrow(stmt, "orderItemId")
                    val _columnIndexOfRollUuid = getColumnIndexOrThrow(stmt, "rollUuid")
                    val _columnIndexOfOrderRollIndex = getColumnIndexOrThrow(stmt, "orderRollIndex")
                    val _columnIndexOfHiddenReturnPhotoIdsJson = getColumnIndexOrThrow(stmt, "hiddenReturnPhotoIdsJson")
                    val _columnIndexOfReturnTombstonesJson = getColumnIndexOrThrow(stmt, "returnTombstonesJson")
                    val _columnIndexOfReturnPhotoOverridesJson = getColumnIndexOrThrow(stmt, "returnPhotoOverridesJson")
                    val _columnIndexOfPhotoRotationOverridesJson = getColumnIndexOrThrow(stmt, "photoRotationOverridesJson")
                    val _columnIndexOfIsPushProcess = getColumnIndexOrThrow(stmt, "isPushProcess")
                    val _columnIndexOfIsExpired = getColumnIndexOrThrow(stmt, "isExpired")
                    val _columnIndexOfDevelopmentFilmInfo = getColumnIndexOrThrow(stmt, "developmentFilmInfo")
                    val _columnIndexOfDevelopmentProcess = getColumnIndexOrThrow(stmt, "developmentProcess")
                    val _columnIndexOfDevelopmentReturnFilm = getColumnIndexOrThrow(stmt, "developmentReturnFilm")
                    val _columnIndexOfDevelopmentReturnCanister = getColumnIndexOrThrow(stmt, "developmentReturnCanister")
                    val _columnIndexOfDevelopmentNotes = getColumnIndexOrThrow(stmt, "developmentNotes")
                    val _columnIndexOfDevelopmentScheduledDateAt = getColumnIndexOrThrow(stmt, "developmentScheduledDateAt")
                    val _columnIndexOfDevelopmentScannerModel = getColumnIndexOrThrow(stmt, "developmentScannerModel")
                    val _columnIndexOfDevelopmentScannerModelId = getColumnIndexOrThrow(stmt, "developmentScannerModelId")
                    val _columnIndexOfPhotoSortOrder = getColumnIndexOrThrow(stmt, "photoSortOrder")
                    val _columnIndexOfDetailPhotoOrderJson = getColumnIndexOrThrow(stmt, "detailPhotoOrderJson")
                    val _columnIndexOfNotes = getColumnIndexOrThrow(stmt, "notes")
                    val _columnIndexOfHalfFrameSplitStateJson = getColumnIndexOrThrow(stmt, "halfFrameSplitStateJson")
                    val _columnIndexOfCloudSyncEnabled = getColumnIndexOrThrow(stmt, "cloudSyncEnabled")
                    val _columnIndexOfSyncStatus = getColumnIndexOrThrow(stmt, "syncStatus")
                    val _columnIndexOfServerVersion = getColumnIndexOrThrow(stmt, "serverVersion")
                    val _columnIndexOfLastSyncedAt = getColumnIndexOrThrow(stmt, "lastSyncedAt")
                    val _columnIndexOfOwnerScope = getColumnIndexOrThrow(stmt, "ownerScope")
                    val _columnIndexOfOwnerUserId = getColumnIndexOrThrow(stmt, "ownerUserId")
                    val _columnIndexOfPendingLoginMigration = getColumnIndexOrThrow(stmt, "pendingLoginMigration")
                    // The loc_ columns again map, in order, to the nine LocationInfoEmbed fields,
                    // numbered 1 to 9 as in the list loader.
                    val _columnIndexOfLocation1 = getColumnIndexOrThrow(stmt, "loc_latitude")
                    val _columnIndexOfLocation2 = getColumnIndexOrThrow(stmt, "loc_longitude")
                    val _columnIndexOfLocation3 = getColumnIndexOrThrow(stmt, "loc_address")
                    val _columnIndexOfLocation4 = getColumnIndexOrThrow(stmt, "loc_country")
                    val _columnIndexOfLocation5 = getColumnIndexOrThrow(stmt, "loc_province")
                    val _columnIndexOfLocation6 = getColumnIndexOrThrow(stmt, "loc_city")
                    val _columnIndexOfLocation7 = getColumnIndexOrThrow(stmt, "loc_district")
                    val _columnIndexOfLocation8 = getColumnIndexOrThrow(stmt, "loc_name")
                    val _columnIndexOfLocation9 = getColumnIndexOrThrow(stmt, "loc_isWgs84")
                    val result: FilmRollEntity?
                    if (stmt.step()) {
                        // The required columns id, name and model are read without null checks.
                        // The rest follow the same nullable and Boolean rules as the list loader,
                        // written as single-line if expressions.
                        val _tmpId: String = stmt.getText(_columnIndexOfId)
                        val _tmpName: String = stmt.getText(_columnIndexOfName)
                        val _tmpModel: String = stmt.getText(_columnIndexOfModel)
                        val _tmpCameraModel: String? = if (stmt.isNull(_columnIndexOfCameraModel)) null else stmt.getText(_columnIndexOfCameraModel)
                        val _tmpCameraModelId: String? = if (stmt.isNull(_columnIndexOfCameraModelId)) null else stmt.getText(_columnIndexOfCameraModelId)
                        val _tmpLensModel: String? = if (stmt.isNull(_columnIndexOfLensModel)) null else stmt.getText(_columnIndexOfLensModel)
                        val _tmpLensModelId: String? = if (stmt.isNull(_columnIndexOfLensModelId)) null else stmt.getText(_columnIndexOfLensModelId)
                        val _tmpLensModelsJson: String? = if (stmt.isNull(_columnIndexOfLensModelsJson)) null else stmt.getText(_columnIndexOfLensModelsJson)
                        val _tmpIsCustom: Boolean = stmt.getLong(_columnIndexOfIsCustom).toInt() != 0
                        val _tmpCreatedAt: Long = stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpShootingDateAt: Long? = if (stmt.isNull(_columnIndexOfShootingDateAt)) null else stmt.getLong(_columnIndexOfShootingDateAt)
                        val _tmpShootingStartDateAt: Long? = if (stmt.isNull(_columnIndexOfShootingStartDateAt)) null else stmt.getLong(_columnIndexOfShootingStartDateAt)
                        val _tmpShootingEndDateAt: Long? = if (stmt.isNull(_columnIndexOfShootingEndDateAt)) null else stmt.getLong(_columnIndexOfShootingEndDateAt)
                        val _tmpLocationsJson: String? = if (stmt.isNull(_columnIndexOfLocationsJson)) null else stmt.getText(_columnIndexOfLocationsJson)
                        val _tmpPhotosJson: String = stmt.getText(_columnIndexOfPhotosJson)
                        val _tmpPhotoCount: Int = stmt.getLong(_columnIndexOfPhotoCount).toInt()
                        val _tmpCoverUrl: String? = if (stmt.isNull(_columnIndexOfCoverUrl)) null else stmt.getText(_columnIndexOfCoverUrl)
                        val _tmpModelId: String? = if (stmt.isNull(_columnIndexOfModelId)) null else stmt.getText(_columnIndexOfModelId)
                        val _tmpLabId: String? = if (stmt.isNull(_columnIndexOfLabId)) null else stmt.getText(_columnIndexOfLabId)
                        val _tmpLabName: String? = if (stmt.isNull(_columnIndexOfLabName)) null else stmt.getText(_columnIndexOfLabName)
                        val _tmpFrameFormat: String? = if (stmt.isNull(_columnIndexOfFrameFormat)) null else stmt.getText(_columnIndexOfFrameFormat)
                        val _tmpFrameSize: String? = if (stmt.isNull(_columnIndexOfFrameSize)) null else stmt.getText(_columnIndexOfFrameSize)
                        val _tmpFrameSizeId: String? = if (stmt.isNull(_columnIndexOfFrameSizeId)) null else stmt.getText(_columnIndexOfFrameSizeId)
                        val _tmpSecret: String? = if (stmt.isNull(_columnIndexOfSecret)) null else stmt.getText(_columnIndexOfSecret)
                        val _tmpOrderStatus: String? = if (stmt.isNull(_columnIndexOfOrderStatus)) null else stmt.getText(_columnIndexOfOrderStatus)
                        val _tmpRawStatus: String? = if (stmt.isNull(_columnIndexOfRawStatus)) null else stmt.getText(_columnIndexOfRawStatus)
                        val _tmpPhotoEvidenceJson: String? = if (stmt.isNull(_columnIndexOfPhotoEvidenceJson)) null else stmt.getText(_columnIndexOfPhotoEvidenceJson)
                        val _tmpReturnPhotosUrl: String? = if (stmt.isNull(_columnIndexOfReturnPhotosUrl)) null else stmt.getText(_columnIndexOfReturnPhotosUrl)
                        val _tmpTrackingNumber: String? = if (stmt.isNull(_columnIndexOfTrackingNumber)) null else stmt.getText(_columnIndexOfTrackingNumber)
                        val _tmpReturnPhotosJson: String? = if (stmt.isNull(_columnIndexOfReturnPhotosJson)) null else stmt.getText(_columnIndexOfReturnPhotosJson)
                        val _tmpOrderNumber: String? = if (stmt.isNull(_columnIndexOfOrderNumber)) null else stmt.getText(_columnIndexOfOrderNumber)
                        val _tmpOrderUuid: String? = if (stmt.isNull(_columnIndexOfOrderUuid)) null else stmt.getText(_columnIndexOfOrderUuid)
                        val _tmpOrderItemId: String? = if (stmt.isNull(_columnIndexOfOrderItemId)) null else stmt.getText(_columnIndexOfOrderItemId)
                        val _tmpRollUuid: String? = if (stmt.isNull(_columnIndexOfRollUuid)) null else stmt.getText(_columnIndexOfRollUuid)
                        // A NULL orderRollIndex stays null. Otherwise the stored Long is narrowed
                        // to Int.
                        val _tmpOrderRollIndex: Int? = if (stmt.isNull(_columnIndexOfOrderRollIndex)) null else stmt.getLong(_columnIndexOfOrderRollIndex).toInt()
                        val _tmpHiddenReturnPhotoIdsJson: String? = if (stmt.isNull(_columnIndexOfHiddenReturnPhotoIdsJson)) null else stmt.getText(_columnIndexOfHiddenReturnPhotoIdsJson)
                        val _tmpReturnTombstonesJson: String? = if (stmt.isNull(_columnIndexOfReturnTombstonesJson)) null else stmt.getText(_columnIndexOfReturnTombstonesJson)
                        val _tmpReturnPhotoOverridesJson: String? = if (stmt.isNull(_columnIndexOfReturnPhotoOverridesJson)) null else stmt.getText(_columnIndexOfReturnPhotoOverridesJson)
                        val _tmpPhotoRotationOverridesJson: String? = if (stmt.isNull(_columnIndexOfPhotoRotationOverridesJson)) null else stmt.getText(_columnIndexOfPhotoRotationOverridesJson)
                        val _tmpIsPushProcess: Boolean = stmt.getLong(_columnIndexOfIsPushProcess).toInt() != 0
                        val _tmpIsExpired: Boolean = stmt.getLong(_columnIndexOfIsExpired).toInt() != 0
                        val _tmpDevelopmentFilmInfo: String? = if (stmt.isNull(_columnIndexOfDevelopmentFilmInfo)) null else stmt.getText(_columnIndexOfDevelopmentFilmInfo)
                        val _tmpDevelopmentProcess: String? = if (stmt.isNull(_columnIndexOfDevelopmentProcess)) null else stmt.getText(_columnIndexOfDevelopmentProcess)
                        val _tmpDevelopmentReturnFilm: Boolean = stmt.getLong(_columnIndexOfDevelopmentReturnFilm).toInt() != 0
                        val _tmpDevelopmentReturnCanister: Boolean = stmt.getLong(_columnIndexOfDevelopmentReturnCanister).toInt() != 0
                        val _tmpDevelopmentNotes: String? = if (stmt.isNull(_columnIndexOfDevelopmentNotes)) null else stmt.getText(_columnIndexOfDevelopmentNotes)
                        val _tmpDevelopmentScheduledDateAt: Long? = if (stmt.isNull(_columnIndexOfDevelopmentScheduledDateAt)) null else stmt.getLong(_columnIndexOfDevelopmentScheduledDateAt)
                        val _tmpDevelopmentScannerModel: String? = if (stmt.isNull(_columnIndexOfDevelopmentScannerModel)) null else stmt.getText(_columnIndexOfDevelopmentScannerModel)
                        val _tmpDevelopmentScannerModelId: String? = if (stmt.isNull(_columnIndexOfDevelopmentScannerModelId)) null else stmt.getText(_columnIndexOfDevelopmentScannerModelId)
                        val _tmpPhotoSortOrder: String? = if (stmt.isNull(_columnIndexOfPhotoSortOrder)) null else stmt.getText(_columnIndexOfPhotoSortOrder)
                        val _tmpDetailPhotoOrderJson: String? = if (stmt.isNull(_columnIndexOfDetailPhotoOrderJson)) null else stmt.getText(_columnIndexOfDetailPhotoOrderJson)
                        val _tmpNotes: String? = if (stmt.isNull(_columnIndexOfNotes)) null else stmt.getText(_columnIndexOfNotes)
                        val _tmpHalfFrameSplitStateJson: String? = if (stmt.isNull(_columnIndexOfHalfFrameSplitStateJson)) null else stmt.getText(_columnIndexOfHalfFrameSplitStateJson)
                        // cloudSyncEnabled is read from the row as stored. Unlike kind 9, this
                        // lookup does not filter on it, so false values do come back here.
                        val _tmpCloudSyncEnabled: Boolean = stmt.getLong(_columnIndexOfCloudSyncEnabled).toInt() != 0
                        val _tmpSyncStatus: String = stmt.getText(_columnIndexOfSyncStatus)
                        val _tmpServerVersion: Int = stmt.getLong(_columnIndexOfServerVersion).toInt()
                        val _tmpLastSyncedAt: Long? = if (stmt.isNull(_columnIndexOfLastSyncedAt)) null else stmt.getLong(_columnIndexOfLastSyncedAt)
                        val _tmpOwnerScope: String = stmt.getText(_columnIndexOfOwnerScope)
                        val _tmpOwnerUserId: String? = if (stmt.isNull(_columnIndexOfOwnerUserId)) null else stmt.getText(_columnIndexOfOwnerUserId)
                        val _tmpPendingLoginMigration: Boolean = stmt.getLong(_columnIndexOfPendingLoginMigration).toInt() != 0
                        // The embedded location is absent when all of its columns are null.
                        val _tmpLocation: LocationInfoEmbed?
                        if (!(stmt.isNull(_columnIndexOfLocation1) && stmt.isNull(_columnIndexOfLocation2) && stmt.isNull(_columnIndexOfLocation3) && stmt.isNull(_columnIndexOfLocation4) && stmt.isNull(_columnIndexOfLocation5) && stmt.isNull(_columnIndexOfLocation6) && stmt.isNull(_columnIndexOfLocation7) && stmt.isNull(_columnIndexOfLocation8) && stmt.isNull(_columnIndexOfLocation9))
                        ) {
                            // As in the list loader, each location field is null-checked
                            // separately once the all-null test has failed, so partial locations
                            // keep their missing parts as null.
                            val _tmpLatitude: Double? = if (stmt.isNull(_columnIndexOfLocation1)) null else stmt.getDouble(_columnIndexOfLocation1)
                            val _tmpLongitude: Double? = if (stmt.isNull(_columnIndexOfLocation2)) null else stmt.getDouble(_columnIndexOfLocation2)
                            val _tmpAddress: String? = if (stmt.isNull(_columnIndexOfLocation3)) null else stmt.getText(_columnIndexOfLocation3)
                            val _tmpCountry: String? = if (stmt.isNull(_columnIndexOfLocation4)) null else stmt.getText(_columnIndexOfLocation4)
                            val _tmpProvince: String? = if (stmt.isNull(_columnIndexOfLocation5)) null else stmt.getText(_columnIndexOfLocation5)
                            val _tmpCity: String? = if (stmt.isNull(_columnIndexOfLocation6)) null else stmt.getText(_columnIndexOfLocation6)
                            val _tmpDistrict: String? = if (stmt.isNull(_columnIndexOfLocation7)) null else stmt.getText(_columnIndexOfLocation7)
                            val _tmpName_1: String? = if (stmt.isNull(_columnIndexOfLocation8)) null else stmt.getText(_columnIndexOfLocation8)
                            val _tmp_7: Int? = if (stmt.isNull(_columnIndexOfLocation9)) null else stmt.getLong(_columnIndexOfLocation9).toInt()
                            // The three-state isWgs84 rule applies here too: NULL stays null, 0
                            // becomes false and other integers become true.
                            val _tmpIsWgs84: Boolean? = _tmp_7?.let<Int, Boolean> { it != 0 }
                            _tmpLocation = LocationInfoEmbed(
                                latitude = _tmpLatitude,
                                longitude = _tmpLongitude,
                                address = _tmpAddress,
                                country = _tmpCountry,
                                province = _tmpProvince,
                                city = _tmpCity,
                                district = _tmpDistrict,
                                name = _tmpName_1,
                                isWgs84 = _tmpIsWgs84,
                            )
                        } else {
                            // A roll with all nine loc_ columns NULL gets a null location.
                            _tmpLocation = null
                        }
                        // The entity is built with the same named arguments as in
                        // loadCloudSyncFilmRolls. A new column has to be added to both mappings to
                        // stay consistent.
                        result = FilmRollEntity(
                            id = _tmpId,
                            name = _tmpName,
                            model = _tmpModel,
                            cameraModel = _tmpCameraModel,
                            cameraModelId = _tmpCameraModelId,
                            lensModel = _tmpLensModel,
                            lensModelId = _tmpLensModelId,
                            lensModelsJson = _tmpLensModelsJson,
                            isCustom = _tmpIsCustom,
                            createdAt = _tmpCreatedAt,
                            shootingDateAt = _tmpShootingDateAt,
                            shootingStartDateAt = _tmpShootingStartDateAt,
                            shootingEndDateAt = _tmpShootingEndDateAt,
                            location = _tmpLocation,
                            locationsJson = _tmpLocationsJson,
                            photosJson = _tmpPhotosJson,
                            photoCount = _tmpPhotoCount,
                            coverUrl = _tmpCoverUrl,
                            modelId = _tmpModelId,
                            labId = _tmpLabId,
                            labName = _tmpLabName,
                            frameFormat = _tmpFrameFormat,
                            frameSize = _tmpFrameSize,
                            frameSizeId = _tmpFrameSizeId,
                            secret = _tmpSecret,
                            orderStatus = _tmpOrderStatus,
                            rawStatus = _tmpRawStatus,
                            photoEvidenceJson = _tmpPhotoEvidenceJson,
                            returnPhotosUrl = _tmpReturnPhotosUrl,
                            trackingNumber = _tmpTrackingNumber,
                            returnPhotosJson = _tmpReturnPhotosJson,
                            orderNumber = _tmpOrderNumber,
                            orderUuid = _tmpOrderUuid,
                            orderItemId = _tmpOrderItemId,
                            rollUuid = _tmpRollUuid,
                            orderRollIndex = _tmpOrderRollIndex,
                            hiddenReturnPhotoIdsJson = _tmpHiddenReturnPhotoIdsJson,
                            returnTombstonesJson = _tmpReturnTombstonesJson,
                            returnPhotoOverridesJson = _tmpReturnPhotoOverridesJson,
                            photoRotationOverridesJson = _tmpPhotoRotationOverridesJson,
                            isPushProcess = _tmpIsPushProcess,
                            isExpired = _tmpIsExpired,
                            developmentFilmInfo = _tmpDevelopmentFilmInfo,
                            developmentProcess = _tmpDevelopmentProcess,
                            developmentReturnFilm = _tmpDevelopmentReturnFilm,
                            developmentReturnCanister = _tmpDevelopmentReturnCanister,
                            developmentNotes = _tmpDevelopmentNotes,
                            developmentScheduledDateAt = _tmpDevelopmentScheduledDateAt,
                            developmentScannerModel = _tmpDevelopmentScannerModel,
                            developmentScannerModelId = _tmpDevelopmentScannerModelId,
                            photoSortOrder = _tmpPhotoSortOrder,
                            detailPhotoOrderJson = _tmpDetailPhotoOrderJson,
                            notes = _tmpNotes,
                            halfFrameSplitStateJson = _tmpHalfFrameSplitStateJson,
                            cloudSyncEnabled = _tmpCloudSyncEnabled,
                            syncStatus = _tmpSyncStatus,
                            serverVersion = _tmpServerVersion,
                            lastSyncedAt = _tmpLastSyncedAt,
                            ownerScope = _tmpOwnerScope,
                            ownerUserId = _tmpOwnerUserId,
                            pendingLoginMigration = _tmpPendingLoginMigration,
                        )
                    } else {
                        // No row with this id gives null, returned as Any?.
                        result = null
                    }
                    return result
                } finally {
                    stmt.close()
                }
            }
            // Kind 9 passes the connection to the private list loader, with value as the
            // syncStatus to match. The result is always a List, possibly empty, and never null.
            9 -> return loadCloudSyncFilmRolls(o as DatabaseConnection)
            // Kind 10 gives an owner to account-bound rolls that have none, setting ownerUserId to
            // value. Rows that already have an owner are left alone. Example: three account_bound
            // rows, one owned by u1 and two with NULL owners, and value u2. The two NULL rows
            // become u2. A later call with u3 then changes nothing, because no NULL owners remain.
            10 -> {
                val connection = o as DatabaseConnection
                // The newlines and indentation inside the SQL string are only whitespace to
                // SQLite. The scope account_bound is a literal in the statement, and only the user
                // id is a bound parameter.
                val stmt = connection.prepare("\n        UPDATE film_rolls\n        SET ownerUserId = ?\n        WHERE ownerScope = 'account_bound' AND ownerUserId IS NULL\n    ")
                try {
                    stmt.bindText(1, value)
                    // One step runs the UPDATE. The number of rows changed is not read, so the
                    // caller gets Unit either way.
                    stmt.step()
                } finally {
                    stmt.close()
                }
                return Unit
            }
            // Only status is replaced. url and cloudKey are carried over unchanged.
            11 -> return (o as Photo).copy(status = value)
            // Kind 12 returns true when the roll's id differs from value. Used as a filter
            // predicate, it keeps every roll except those with that id. With value r1, a roll with
            // id r1 gives false and a roll with id r2 gives true.
            12 -> return (o as FilmRollEntity).id != value
            // These three kinds behave the same way. They record value as the cloudKey and mark
            // the photo ready. The url is cleared to "" only when FilmRollRepository.isLocalUrl
            // reports it as local. A non-local url is kept.
            13, 14, 15 -> {
                val photo = o as Photo
                // isLocalUrl is asked about the photo's current url, before the new cloudKey is
                // set, so the url decision depends only on the incoming photo. Whatever the
                // earlier status, the result's status is ready.
                return photo.copy(
                    url = if (FilmRollRepository.isLocalUrl(photo.url)) "" else photo.url,
                    cloudKey = value,
                    status = "ready",
                )
            }
            // The url is replaced with value and the status set to ready.
            16 -> {
                val photo = o as Photo
                return photo.copy(url = value ?: photo.url, status = "ready")
            }
            // These kinds replace the url and mark the photo ready.
            17, 18, 21, 23, 24 -> return (o as Photo).copy(
                url = value,
                status = "ready",
            )
            // Like 17, 18, 21, 23 and 24.
            19, 20, 22 -> return (o as Photo).copy(url = value, status = "ready")
            // Like kind 16.
            25 -> {
                val photo = o as Photo
                return photo.copy(
                    url = value ?: photo.url,
                    status = "ready",
                )
            }
            // Only the status changes. The url and cloudKey are kept, as in kind 11.
            26 -> return (o as Photo).copy(status = value)
            // Kinds 27 and 28 set the content description to value and also set the semantics role
            // to Role.Image, so accessibility services can report the element as an image and not
            // just a described node.
            27 -> { (o as SemanticsPropertyReceiver).contentDescription = value; (o as SemanticsPropertyReceiver).role = Role.Image; return Unit }
            // Kind 28 sets the same two semantics properties as kind 27.
            28 -> { (o as SemanticsPropertyReceiver).contentDescription = value; (o as SemanticsPropertyReceiver).role = Role.Image; return Unit }
            else -> {
                // Every unlisted kind lands here and treats its argument as a
                // SemanticsPropertyReceiver. Any other argument type fails the cast. Only the
                // content description is set, and the role is not touched.
                val receiver = o as SemanticsPropertyReceiver
                receiver.contentDescription = value
                return Unit
            }
        }
    }
}
