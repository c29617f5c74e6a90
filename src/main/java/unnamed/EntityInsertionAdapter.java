/*
 * Binds one of three row types into an insert statement. The kind byte chosen at construction
 * decides both the SQL from createQuery and how bind maps the object's fields to 1-based
 * parameters. Kind 0 inserts cloud proxy backfill tasks and ignores conflicts, kind 1 writes film
 * rolls with replacement, and any other kind writes photo upload queue entries with replacement.
 * Positions in bind must match the column order of the matching query, so a column added to one
 * must be added to the other at the same index.
 */
package unnamed;

import com.selrotec.data.local.entity.CloudProxyBackfillTask;
import com.selrotec.data.local.entity.FilmRollEntity;
import com.selrotec.data.local.entity.PhotoUploadTask;

public final class EntityInsertionAdapter extends ArgumentAccess {
    /**
     * Fixed at construction. 0 and 1 each have their own case, and every other byte value falls to
     * the default case, which handles photo upload tasks in both bind and createQuery.
     */
    public final byte kind;

    public EntityInsertionAdapter(byte b) {
        this.kind = b;
    }

    @Override
    public final void bind(DbCursor dbCursor, Object obj) {
        // obj must be the type this kind expects. Each case casts it first, so a mismatched object
        // fails with ClassCastException before any parameter is bound.
        switch (this.kind) {
            case 0:
                CloudProxyBackfillTask cloudProxyBackfillTask = (CloudProxyBackfillTask) obj;
                // getClass() makes a null cursor fail with NullPointerException here rather than
                // partway through the bindings.
                dbCursor.getClass();
                // Photo id, roll id, source cloud key and status go straight to bindText with no
                // null branch, unlike the optional text columns that follow.
                dbCursor.bindText(1, cloudProxyBackfillTask.getPhotoId());
                dbCursor.bindText(2, cloudProxyBackfillTask.getFilmRollId());
                dbCursor.bindText(3, cloudProxyBackfillTask.getSourceCloudKey());
                dbCursor.bindText(4, cloudProxyBackfillTask.getStatus());
                // Flags are stored as integers, 1 for true and 0 for false. A task that is a
                // metadata candidate but not a server fallback candidate binds 1 at 5 and 0 at 6.
                dbCursor.bindLong(5, cloudProxyBackfillTask.getMetadataCandidate() ? 1L : 0L);
                dbCursor.bindLong(6, cloudProxyBackfillTask.getServerFallbackCandidate() ? 1L : 0L);
                // Optional text follows one pattern: NULL when the getter returns null, otherwise
                // the string, so the position is set on both paths.
                String serverSignalReason = cloudProxyBackfillTask.getServerSignalReason();
                if (serverSignalReason == null) {
                    dbCursor.bindNull(7);
                } else {
                    dbCursor.bindText(7, serverSignalReason);
                }
                // Content type, file name and fingerprint MIME type at 8 to 10 follow the same
                // null-or-text rule as the signal reason.
                String sourceContentType = cloudProxyBackfillTask.getSourceContentType();
                if (sourceContentType == null) {
                    dbCursor.bindNull(8);
                } else {
                    dbCursor.bindText(8, sourceContentType);
                }
                String sourceFileName = cloudProxyBackfillTask.getSourceFileName();
                if (sourceFileName == null) {
                    dbCursor.bindNull(9);
                } else {
                    dbCursor.bindText(9, sourceFileName);
                }
                String fingerprintMimeType = cloudProxyBackfillTask.getFingerprintMimeType();
                if (fingerprintMimeType == null) {
                    dbCursor.bindNull(10);
                } else {
                    dbCursor.bindText(10, fingerprintMimeType);
                }
                // The expected size is a boxed Long. An unknown size becomes SQL NULL, while a
                // size of 2048 binds 2048 as an integer at 11.
                Long expectedFileSize = cloudProxyBackfillTask.getExpectedFileSize();
                if (expectedFileSize == null) {
                    dbCursor.bindNull(11);
                } else {
                    dbCursor.bindLong(11, expectedFileSize.longValue());
                }
                // Attempt count and next attempt time have no null branch and are bound as
                // integers.
                dbCursor.bindLong(12, cloudProxyBackfillTask.getAttemptCount());
                dbCursor.bindLong(13, cloudProxyBackfillTask.getNextAttemptAt());
                // The last error type and message at 14 and 15 are bound independently, so one can
                // be NULL while the other holds text.
                String lastErrorType = cloudProxyBackfillTask.getLastErrorType();
                if (lastErrorType == null) {
                    dbCursor.bindNull(14);
                } else {
                    dbCursor.bindText(14, lastErrorType);
                }
                String lastErrorMessage = cloudProxyBackfillTask.getLastErrorMessage();
                if (lastErrorMessage == null) {
                    dbCursor.bindNull(15);
                } else {
                    dbCursor.bindText(15, lastErrorMessage);
                }
                // Both file paths are optional and each is bound as text or NULL on its own, in
                // the order downloadedOriginalPath at 16, then generatedProxyPath at 17.
                String downloadedOriginalPath = cloudProxyBackfillTask.getDownloadedOriginalPath();
                if (downloadedOriginalPath == null) {
                    dbCursor.bindNull(16);
                } else {
                    dbCursor.bindText(16, downloadedOriginalPath);
                }
                String generatedProxyPath = cloudProxyBackfillTask.getGeneratedProxyPath();
                if (generatedProxyPath == null) {
                    dbCursor.bindNull(17);
                } else {
                    dbCursor.bindText(17, generatedProxyPath);
                }
                // pendingThumbCloudKey at 18 is the last optional field of a backfill task.
                String pendingThumbCloudKey = cloudProxyBackfillTask.getPendingThumbCloudKey();
                if (pendingThumbCloudKey == null) {
                    dbCursor.bindNull(18);
                } else {
                    dbCursor.bindText(18, pendingThumbCloudKey);
                }
                // The two timestamps at 19 and 20 fill the last of the 20 placeholders in the kind
                // 0 query. Any binding past 20 would not line up with that column list.
                dbCursor.bindLong(19, cloudProxyBackfillTask.getCreatedAt());
                dbCursor.bindLong(20, cloudProxyBackfillTask.getUpdatedAt());
                return;
            case 1:
                // A film roll fills 69 parameters: 60 from the roll itself and 9 from its embedded
                // location, in the order of the film_rolls column list.
                FilmRollEntity filmRollEntity = (FilmRollEntity) obj;
                dbCursor.getClass();
                // Id, name and model are required text. From cameraModel at 4 through
                // lensModelsJson at 8, each value is optional and bound as NULL when missing.
                dbCursor.bindText(1, filmRollEntity.getId());
                dbCursor.bindText(2, filmRollEntity.getName());
                dbCursor.bindText(3, filmRollEntity.getModel());
                String cameraModel = filmRollEntity.getCameraModel();
                if (cameraModel == null) {
                    dbCursor.bindNull(4);
                } else {
                    dbCursor.bindText(4, cameraModel);
                }
                String cameraModelId = filmRollEntity.getCameraModelId();
                if (cameraModelId == null) {
                    dbCursor.bindNull(5);
                } else {
                    dbCursor.bindText(5, cameraModelId);
                }
                String lensModel = filmRollEntity.getLensModel();
                if (lensModel == null) {
                    dbCursor.bindNull(6);
                } else {
                    dbCursor.bindText(6, lensModel);
                }
                String lensModelId = filmRollEntity.getLensModelId();
                if (lensModelId == null) {
                    dbCursor.bindNull(7);
                } else {
                    dbCursor.bindText(7, lensModelId);
                }
                String lensModelsJson = filmRollEntity.getLensModelsJson();
                if (lensModelsJson == null) {
                    dbCursor.bindNull(8);
                } else {
                    dbCursor.bindText(8, lensModelsJson);
                }
                // isCustom becomes 1 or 0, and createdAt is bound as a long with no null branch,
                // unlike the shooting dates that follow.
                dbCursor.bindLong(9, filmRollEntity.isCustom() ? 1L : 0L);
                dbCursor.bindLong(10, filmRollEntity.getCreatedAt());
                // Each shooting date is a boxed Long. A roll with only a start date binds a value
                // at 12 and NULL at 11 and 13.
                Long shootingDateAt = filmRollEntity.getShootingDateAt();
                if (shootingDateAt == null) {
                    dbCursor.bindNull(11);
                } else {
                    dbCursor.bindLong(11, shootingDateAt.longValue());
                }
                Long shootingStartDateAt = filmRollEntity.getShootingStartDateAt();
                if (shootingStartDateAt == null) {
                    dbCursor.bindNull(12);
                } else {
                    dbCursor.bindLong(12, shootingStartDateAt.longValue());
                }
                Long shootingEndDateAt = filmRollEntity.getShootingEndDateAt();
                if (shootingEndDateAt == null) {
                    dbCursor.bindNull(13);
                } else {
                    dbCursor.bindLong(13, shootingEndDateAt.longValue());
                }
                // locationsJson is optional, but photosJson and photoCount right after it have no
                // null branch.
                String locationsJson = filmRollEntity.getLocationsJson();
                if (locationsJson == null) {
                    dbCursor.bindNull(14);
                } else {
                    dbCursor.bindText(14, locationsJson);
                }
                dbCursor.bindText(15, filmRollEntity.getPhotosJson());
                dbCursor.bindLong(16, filmRollEntity.getPhotoCount());
                // Columns 17 to 39 are all optional: text fields plus orderRollIndex at 35 as a
                // boxed Integer, each binding NULL when absent.
                String coverUrl = filmRollEntity.getCoverUrl();
                if (coverUrl == null) {
                    dbCursor.bindNull(17);
                } else {
                    dbCursor.bindText(17, coverUrl);
                }
                String modelId = filmRollEntity.getModelId();
                if (modelId == null) {
                    dbCursor.bindNull(18);
                } else {
                    dbCursor.bindText(18, modelId);
                }
                String labId = filmRollEntity.getLabId();
                if (labId == null) {
                    dbCursor.bindNull(19);
                } else {
                    dbCursor.bindText(19, labId);
                }
                String labName = filmRollEntity.getLabName();
                if (labName == null) {
                    dbCursor.bindNull(20);
                } else {
                    dbCursor.bindText(20, labName);
                }
                // Frame format, size and size id at 21 to 23 are bound independently, so any mix
                // of present and missing values is stored as given.
                String frameFormat = filmRollEntity.getFrameFormat();
                if (frameFormat == null) {
                    dbCursor.bindNull(21);
                } else {
                    dbCursor.bindText(21, frameFormat);
                }
                String frameSize = filmRollEntity.getFrameSize();
                if (frameSize == null) {
                    dbCursor.bindNull(22);
                } else {
                    dbCursor.bindText(22, frameSize);
                }
                String frameSizeId = filmRollEntity.getFrameSizeId();
                if (frameSizeId == null) {
                    dbCursor.bindNull(23);
                } else {
                    dbCursor.bindText(23, frameSizeId);
                }
                String secret = filmRollEntity.getSecret();
                if (secret == null) {
                    dbCursor.bindNull(24);
                } else {
                    dbCursor.bindText(24, secret);
                }
                // Order status and raw status at 25 and 26 are separate columns, and either may be
                // NULL without affecting the other.
                String orderStatus = filmRollEntity.getOrderStatus();
                if (orderStatus == null) {
                    dbCursor.bindNull(25);
                } else {
                    dbCursor.bindText(25, orderStatus);
                }
                String rawStatus = filmRollEntity.getRawStatus();
                if (rawStatus == null) {
                    dbCursor.bindNull(26);
                } else {
                    dbCursor.bindText(26, rawStatus);
                }
                String photoEvidenceJson = filmRollEntity.getPhotoEvidenceJson();
                if (photoEvidenceJson == null) {
                    dbCursor.bindNull(27);
                } else {
                    dbCursor.bindText(27, photoEvidenceJson);
                }
                String returnPhotosUrl = filmRollEntity.getReturnPhotosUrl();
                if (returnPhotosUrl == null) {
                    dbCursor.bindNull(28);
                } else {
                    dbCursor.bindText(28, returnPhotosUrl);
                }
                String trackingNumber = filmRollEntity.getTrackingNumber();
                if (trackingNumber == null) {
                    dbCursor.bindNull(29);
                } else {
                    dbCursor.bindText(29, trackingNumber);
                }
                String returnPhotosJson = filmRollEntity.getReturnPhotosJson();
                if (returnPhotosJson == null) {
                    dbCursor.bindNull(30);
                } else {
                    dbCursor.bindText(30, returnPhotosJson);
                }
                // Order number, order UUID, order item id and roll UUID fill 31 to 34 in that
                // order, matching the query's column list.
                String orderNumber = filmRollEntity.getOrderNumber();
                if (orderNumber == null) {
                    dbCursor.bindNull(31);
                } else {
                    dbCursor.bindText(31, orderNumber);
                }
                String orderUuid = filmRollEntity.getOrderUuid();
                if (orderUuid == null) {
                    dbCursor.bindNull(32);
                } else {
                    dbCursor.bindText(32, orderUuid);
                }
                String orderItemId = filmRollEntity.getOrderItemId();
                if (orderItemId == null) {
                    dbCursor.bindNull(33);
                } else {
                    dbCursor.bindText(33, orderItemId);
                }
                String rollUuid = filmRollEntity.getRollUuid();
                if (rollUuid == null) {
                    dbCursor.bindNull(34);
                } else {
                    dbCursor.bindText(34, rollUuid);
                }
                Integer orderRollIndex = filmRollEntity.getOrderRollIndex();
                if (orderRollIndex == null) {
                    dbCursor.bindNull(35);
                } else {
                    // The Integer is unboxed and widened to a long for the integer binding, so an
                    // index of 3 binds 3 at 35.
                    dbCursor.bindLong(35, orderRollIndex.intValue());
                }
                // The four JSON columns from 36 to 39 hold hidden ids, tombstones and per-photo
                // overrides as text, or NULL when absent.
                String hiddenReturnPhotoIdsJson = filmRollEntity.getHiddenReturnPhotoIdsJson();
                if (hiddenReturnPhotoIdsJson == null) {
                    dbCursor.bindNull(36);
                } else {
                    dbCursor.bindText(36, hiddenReturnPhotoIdsJson);
                }
                String returnTombstonesJson = filmRollEntity.getReturnTombstonesJson();
                if (returnTombstonesJson == null) {
                    dbCursor.bindNull(37);
                } else {
                    dbCursor.bindText(37, returnTombstonesJson);
                }
                String returnPhotoOverridesJson = filmRollEntity.getReturnPhotoOverridesJson();
                if (returnPhotoOverridesJson == null) {
                    dbCursor.bindNull(38);
                } else {
                    dbCursor.bindText(38, returnPhotoOverridesJson);
                }
                String photoRotationOverridesJson = filmRollEntity.getPhotoRotationOverridesJson();
                if (photoRotationOverridesJson == null) {
                    dbCursor.bindNull(39);
                } else {
                    dbCursor.bindText(39, photoRotationOverridesJson);
                }
                // The push-process and expired flags at 40 and 41 are plain booleans stored as 1
                // or 0.
                dbCursor.bindLong(40, filmRollEntity.isPushProcess() ? 1L : 0L);
                dbCursor.bindLong(41, filmRollEntity.isExpired() ? 1L : 0L);
                // Development details from 42 to 53 mix optional text, two required flags at 44
                // and 45, and an optional scheduled date at 47.
                String developmentFilmInfo = filmRollEntity.getDevelopmentFilmInfo();
                if (developmentFilmInfo == null) {
                    dbCursor.bindNull(42);
                } else {
                    dbCursor.bindText(42, developmentFilmInfo);
                }
                String developmentProcess = filmRollEntity.getDevelopmentProcess();
                if (developmentProcess == null) {
                    dbCursor.bindNull(43);
                } else {
                    dbCursor.bindText(43, developmentProcess);
                }
                // Return-film and return-canister are plain booleans, so they bind 1 or 0 and
                // never NULL.
                dbCursor.bindLong(44, filmRollEntity.getDevelopmentReturnFilm() ? 1L : 0L);
                dbCursor.bindLong(45, filmRollEntity.getDevelopmentReturnCanister() ? 1L : 0L);
                String developmentNotes = filmRollEntity.getDevelopmentNotes();
                if (developmentNotes == null) {
                    dbCursor.bindNull(46);
                } else {
                    dbCursor.bindText(46, developmentNotes);
                }
                // The scheduled development date is a boxed Long: NULL when unset, otherwise the
                // stored number.
                Long developmentScheduledDateAt = filmRollEntity.getDevelopmentScheduledDateAt();
                if (developmentScheduledDateAt == null) {
                    dbCursor.bindNull(47);
                } else {
                    dbCursor.bindLong(47, developmentScheduledDateAt.longValue());
                }
                String developmentScannerModel = filmRollEntity.getDevelopmentScannerModel();
                if (developmentScannerModel == null) {
                    dbCursor.bindNull(48);
                } else {
                    dbCursor.bindText(48, developmentScannerModel);
                }
                String developmentScannerModelId = filmRollEntity.getDevelopmentScannerModelId();
                if (developmentScannerModelId == null) {
                    dbCursor.bindNull(49);
                } else {
                    dbCursor.bindText(49, developmentScannerModelId);
                }
                // Sort order, detail photo order JSON, notes and half-frame split state at 50 to
                // 53 are optional text.
                String photoSortOrder = filmRollEntity.getPhotoSortOrder();
                if (photoSortOrder == null) {
                    dbCursor.bindNull(50);
                } else {
                    dbCursor.bindText(50, photoSortOrder);
                }
                String detailPhotoOrderJson = filmRollEntity.getDetailPhotoOrderJson();
                if (detailPhotoOrderJson == null) {
                    dbCursor.bindNull(51);
                } else {
                    dbCursor.bindText(51, detailPhotoOrderJson);
                }
                String notes = filmRollEntity.getNotes();
                if (notes == null) {
                    dbCursor.bindNull(52);
                } else {
                    dbCursor.bindText(52, notes);
                }
                String halfFrameSplitStateJson = filmRollEntity.getHalfFrameSplitStateJson();
                if (halfFrameSplitStateJson == null) {
                    dbCursor.bindNull(53);
                } else {
                    dbCursor.bindText(53, halfFrameSplitStateJson);
                }
                // Sync state binds cloudSyncEnabled as 1 or 0, syncStatus as required text,
                // serverVersion as a long, and lastSyncedAt at 57 as a nullable long.
                dbCursor.bindLong(54, filmRollEntity.getCloudSyncEnabled() ? 1L : 0L);
                dbCursor.bindText(55, filmRollEntity.getSyncStatus());
                dbCursor.bindLong(56, filmRollEntity.getServerVersion());
                Long lastSyncedAt = filmRollEntity.getLastSyncedAt();
                if (lastSyncedAt == null) {
                    dbCursor.bindNull(57);
                } else {
                    dbCursor.bindLong(57, lastSyncedAt.longValue());
                }
                // ownerScope is required text, while ownerUserId may be NULL. The login migration
                // flag at 60 is the last column taken from the roll itself.
                dbCursor.bindText(58, filmRollEntity.getOwnerScope());
                String ownerUserId = filmRollEntity.getOwnerUserId();
                if (ownerUserId == null) {
                    dbCursor.bindNull(59);
                } else {
                    dbCursor.bindText(59, ownerUserId);
                }
                dbCursor.bindLong(60, filmRollEntity.getPendingLoginMigration() ? 1L : 0L);
                // The embedded location fills the loc_ columns 61 to 69. When the location object
                // is null, all nine are bound as NULL in the else branch, so a missing location
                // and one whose fields are all null produce the same row.
                LocationInfoEmbed location = filmRollEntity.getLocation();
                if (location != null) {
                    // Latitude and longitude are boxed Doubles and the only real-valued parameters
                    // here; a latitude of 35.5 binds 35.5 at 61.
                    Double d = location.getLatitude();
                    if (d == null) {
                        dbCursor.bindNull(61);
                    } else {
                        dbCursor.bindDouble(61, d.doubleValue());
                    }
                    Double d2 = location.getLongitude();
                    if (d2 == null) {
                        dbCursor.bindNull(62);
                    } else {
                        dbCursor.bindDouble(62, d2.doubleValue());
                    }
                    // Address, country, province, city, district and name at 63 to 68 are optional
                    // text, bound with the same null-or-text rule as the roll's own fields.
                    String str = location.getAddress();
                    if (str == null) {
                        dbCursor.bindNull(63);
                    } else {
                        dbCursor.bindText(63, str);
                    }
                    String str2 = location.getCountry();
                    if (str2 == null) {
                        dbCursor.bindNull(64);
                    } else {
                        dbCursor.bindText(64, str2);
                    }
                    String str3 = location.getProvince();
                    if (str3 == null) {
                        dbCursor.bindNull(65);
                    } else {
                        dbCursor.bindText(65, str3);
                    }
                    String str4 = location.getCity();
                    if (str4 == null) {
                        dbCursor.bindNull(66);
                    } else {
                        dbCursor.bindText(66, str4);
                    }
                    String str5 = location.getDistrict();
                    if (str5 == null) {
                        dbCursor.bindNull(67);
                    } else {
                        dbCursor.bindText(67, str5);
                    }
                    String str6 = location.getName();
                    if (str6 == null) {
                        dbCursor.bindNull(68);
                    } else {
                        dbCursor.bindText(68, str6);
                    }
                    Boolean bool = location.isWgs84();
                    // isWgs84 is a nullable Boolean turned into 1, 0 or null first. True binds 1
                    // at 69, false binds 0, and null binds NULL.
                    Integer valueOf2 = bool != null ? Integer.valueOf(((Boolean) bool).booleanValue() ? 1 : 0) : null;
                    if (valueOf2 == null) {
                        dbCursor.bindNull(69);
                        // Position 69 is the last parameter, so both branches return from bind
                        // directly instead of leaving the switch.
                        return;
                    } else {
                        dbCursor.bindLong(69, valueOf2.intValue());
                        return;
                    }
                } else {
                    // With no location object, each of the nine loc_ placeholders still gets NULL,
                    // so the statement has every parameter set.
                    dbCursor.bindNull(61);
                    dbCursor.bindNull(62);
                    dbCursor.bindNull(63);
                    dbCursor.bindNull(64);
                    dbCursor.bindNull(65);
                    dbCursor.bindNull(66);
                    dbCursor.bindNull(67);
                    dbCursor.bindNull(68);
                    dbCursor.bindNull(69);
                    return;
                }
            default:
                // Every kind other than 0 or 1 lands here and binds a photo upload task into the
                // 13 parameters of the queue query.
                PhotoUploadTask photoUploadTask = (PhotoUploadTask) obj;
                dbCursor.getClass();
                // Photo id, roll id, source path and type, file size, MIME type and status at 1 to
                // 7 are bound without null checks.
                dbCursor.bindText(1, photoUploadTask.getPhotoId());
                dbCursor.bindText(2, photoUploadTask.getFilmRollId());
                dbCursor.bindText(3, photoUploadTask.getSourcePath());
                dbCursor.bindText(4, photoUploadTask.getSourceType());
                dbCursor.bindLong(5, photoUploadTask.getFileSize());
                dbCursor.bindText(6, photoUploadTask.getMimeType());
                dbCursor.bindText(7, photoUploadTask.getStatus());
                // cloudKey at 8 and lastError at 10 are the only nullable upload fields. The retry
                // count at 9 between them is always bound as an integer.
                String cloudKey = photoUploadTask.getCloudKey();
                if (cloudKey == null) {
                    dbCursor.bindNull(8);
                } else {
                    dbCursor.bindText(8, cloudKey);
                }
                dbCursor.bindLong(9, photoUploadTask.getRetryCount());
                String lastError = photoUploadTask.getLastError();
                if (lastError == null) {
                    dbCursor.bindNull(10);
                } else {
                    dbCursor.bindText(10, lastError);
                }
                // The created and updated timestamps at 11 and 12 come before fileName because the
                // query lists fileName last.
                dbCursor.bindLong(11, photoUploadTask.getCreatedAt());
                dbCursor.bindLong(12, photoUploadTask.getUpdatedAt());
                dbCursor.bindText(13, photoUploadTask.getFileName());
                return;
        }
    }

    @Override
    public final String createQuery() {
        // Each kind returns a fixed statement. The placeholder counts of 20, 69 and 13 match the
        // positions bind fills for the same kind.
        switch (this.kind) {
            case 0:
                // INSERT OR IGNORE drops the new row without error when it violates a key or
                // uniqueness constraint, so a task already stored keeps its attempt count,
                // schedule and error fields.
                return "INSERT OR IGNORE INTO `cloud_proxy_backfill_tasks` (`photoId`,`filmRollId`,`sourceCloudKey`,`status`,`metadataCandidate`,`serverFallbackCandidate`,`serverSignalReason`,`sourceContentType`,`sourceFileName`,`fingerprintMimeType`,`expectedFileSize`,`attemptCount`,`nextAttemptAt`,`lastErrorType`,`lastErrorMessage`,`downloadedOriginalPath`,`generatedProxyPath`,`pendingThumbCloudKey`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 1:
                // INSERT OR REPLACE deletes any conflicting row and writes the new one, so saving
                // a roll again overwrites every column, including the location columns.
                return "INSERT OR REPLACE INTO `film_rolls` (`id`,`name`,`model`,`cameraModel`,`cameraModelId`,`lensModel`,`lensModelId`,`lensModelsJson`,`isCustom`,`createdAt`,`shootingDateAt`,`shootingStartDateAt`,`shootingEndDateAt`,`locationsJson`,`photosJson`,`photoCount`,`coverUrl`,`modelId`,`labId`,`labName`,`frameFormat`,`frameSize`,`frameSizeId`,`secret`,`orderStatus`,`rawStatus`,`photoEvidenceJson`,`returnPhotosUrl`,`trackingNumber`,`returnPhotosJson`,`orderNumber`,`orderUuid`,`orderItemId`,`rollUuid`,`orderRollIndex`,`hiddenReturnPhotoIdsJson`,`returnTombstonesJson`,`returnPhotoOverridesJson`,`photoRotationOverridesJson`,`isPushProcess`,`isExpired`,`developmentFilmInfo`,`developmentProcess`,`developmentReturnFilm`,`developmentReturnCanister`,`developmentNotes`,`developmentScheduledDateAt`,`developmentScannerModel`,`developmentScannerModelId`,`photoSortOrder`,`detailPhotoOrderJson`,`notes`,`halfFrameSplitStateJson`,`cloudSyncEnabled`,`syncStatus`,`serverVersion`,`lastSyncedAt`,`ownerScope`,`ownerUserId`,`pendingLoginMigration`,`loc_latitude`,`loc_longitude`,`loc_address`,`loc_country`,`loc_province`,`loc_city`,`loc_district`,`loc_name`,`loc_isWgs84`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                // Upload queue rows also use replacement, so a conflicting entry takes on the new
                // status, retry count and error values.
                return "INSERT OR REPLACE INTO `photo_upload_queue` (`photoId`,`filmRollId`,`sourcePath`,`sourceType`,`fileSize`,`mimeType`,`status`,`cloudKey`,`retryCount`,`lastError`,`createdAt`,`updatedAt`,`fileName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }
}
