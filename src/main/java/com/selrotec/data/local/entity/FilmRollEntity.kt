package com.selrotec.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.selrotec.data.model.FilmRoll
import com.selrotec.data.model.HalfFrameSplitState
import com.selrotec.data.model.LensRef
import com.selrotec.data.model.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date
import unnamed.CloudPhotoSync
import unnamed.LocationInfoEmbed

/**
 * Entity for storing film rolls in Room database.
 * Maps to the FilmRoll domain model.
 * Photos and locations are stored as JSON strings.
 */
@Entity(tableName = "film_rolls")
data class FilmRollEntity(
    @PrimaryKey
    val id: String,
    var name: String,
    var model: String,
    var cameraModel: String?,
    var cameraModelId: String? = null,
    var lensModel: String? = null,
    var lensModelId: String? = null,
    var lensModelsJson: String? = null,

    @ColumnInfo(defaultValue = "0")
    var isCustom: Boolean,
    val createdAt: Long,
    var shootingDateAt: Long? = null,
    var shootingStartDateAt: Long? = null,
    var shootingEndDateAt: Long? = null,
    @Embedded(prefix = "loc_")
    var location: LocationInfoEmbed?,
    var locationsJson: String? = null, // JSON serialization of List<LocationInfoEmbed>
    val photosJson: String, // JSON serialization of List<Photo>
    var photoCount: Int,
    var coverUrl: String?,
    // Order context fields
    var modelId: String?,
    var labId: String?,
    var labName: String? = null,
    var frameFormat: String? = null,
    var frameSize: String? = null,
    var frameSizeId: String? = null,
    var secret: String? = null,
    // Order tracking fields
    var orderStatus: String? = null,
    var rawStatus: String? = null,
    var photoEvidenceJson: String? = null,
    var returnPhotosUrl: String? = null,
    var trackingNumber: String? = null,
    var returnPhotosJson: String? = null,
    var orderNumber: String? = null,
    var orderUuid: String? = null,
    var orderItemId: String? = null,
    var rollUuid: String? = null,
    var orderRollIndex: Int? = null,
    var hiddenReturnPhotoIdsJson: String? = null,
    var returnTombstonesJson: String? = null,
    var returnPhotoOverridesJson: String? = null,
    var photoRotationOverridesJson: String? = null,
    @ColumnInfo(defaultValue = "0")
    var isPushProcess: Boolean = false,
    @ColumnInfo(defaultValue = "0")
    var isExpired: Boolean = false,
    // Development fields
    var developmentFilmInfo: String? = null,
    var developmentProcess: String? = null,
    @ColumnInfo(defaultValue = "0")
    var developmentReturnFilm: Boolean = false,
    @ColumnInfo(defaultValue = "0")
    var developmentReturnCanister: Boolean = false,
    var developmentNotes: String? = null,
    var developmentScheduledDateAt: Long? = null,
    var developmentScannerModel: String? = null,
    var developmentScannerModelId: String? = null,
    // Photo sorting
    var photoSortOrder: String? = null,
    // Manual photo order for the detail view (JSON)
    @ColumnInfo(defaultValue = "NULL")
    var detailPhotoOrderJson: String? = null,
    // FilmRoll notes
    var notes: String? = null,
    // Half-frame split
    var halfFrameSplitStateJson: String? = null,
    // Cloud sync
    @ColumnInfo(defaultValue = "0")
    var cloudSyncEnabled: Boolean = false,

    @ColumnInfo(defaultValue = "LOCAL_ONLY")
    var syncStatus: String = "LOCAL_ONLY",

    @ColumnInfo(defaultValue = "0")
    var serverVersion: Int = 0,

    var lastSyncedAt: Long? = null,

    @ColumnInfo(defaultValue = "device_local")
    var ownerScope: String = "device_local",

    var ownerUserId: String? = null,

    @ColumnInfo(defaultValue = "1")
    var pendingLoginMigration: Boolean = true

) {
    /**
     * Converts this entity back to a domain FilmRoll model.
     */
    fun toDomain(): FilmRoll {
        // A new Gson and new type tokens are built on each call. An anonymous TypeToken subclass
        // keeps the generic element type, such as List<Photo>, which Gson needs to decode each
        // element into the right class instead of a generic map.
        val gson = Gson()
        val photosListType = object : TypeToken<List<Photo>>() {}.type
        val mapType = object : TypeToken<Map<String, String>>() {}.type
        val stringListType = object : TypeToken<List<String>>() {}.type
        val lensModelsListType = object : TypeToken<List<LensRef>>() {}.type

        // Timestamp columns hold epoch milliseconds for Date. photoCount is copied from its
        // column, not recounted from the decoded photos.
        return FilmRoll(
            id = id,
            name = name,
            model = model,
            cameraModel = cameraModel,
            cameraModelId = cameraModelId,
            lensModel = lensModel,
            lensModelId = lensModelId,
            lensModels = lensModelsJson?.let {
                try {
                    // Malformed lens JSON gives null lensModels rather than an exception, the same
                    // null as a missing column.
                    gson.fromJson<List<LensRef>>(it, lensModelsListType)
                } catch (_: Exception) { null }
            },
            isCustom = isCustom,
            createdAt = Date(createdAt),
            shootingDate = shootingDateAt?.let { Date(it) },
            shootingStartDate = shootingStartDateAt?.let { Date(it) },
            shootingEndDate = shootingEndDateAt?.let { Date(it) },
            location = location?.toLocationInfo(),
            locations = locationsJson?.let {
                try {
                    // This list type is built inside the lambda, unlike the other types above. A
                    // JSON literal null decodes to null, and the safe call then leaves locations
                    // null instead of mapping.
                    val listType = object : TypeToken<List<LocationInfoEmbed>>() {}.type
                    val embeds = gson.fromJson<List<LocationInfoEmbed>>(it, listType)
                    embeds?.map { e -> e.toLocationInfo() }
                } catch (_: Exception) { null }
            },
            photos = try {
                // photosJson is non-null, so the photos field is always a list. Text that decodes
                // to null is replaced by an empty list before normalization.
                val decoded = gson.fromJson<List<Photo>>(photosJson, photosListType)
                CloudPhotoSync.normalizePhotos(decoded ?: emptyList())
            } catch (_: Exception) {
                // On a parse failure photos becomes empty while photoCount still carries the
                // stored number, so a roll can report, say, 24 photos while holding none.
                emptyList()
            },
            photoCount = photoCount,
            coverUrl = coverUrl,
            // Order context fields
            modelId = modelId,
            labId = labId,
            labName = labName,
            secret = secret,
            // Order tracking fields
            orderStatus = orderStatus,
            rawStatus = rawStatus,
            photoEvidence = photoEvidenceJson?.let {
                // photoEvidence is read as a flat string-to-string map. Any parse failure leaves
                // it null.
                try { gson.fromJson(it, mapType) } catch (_: Exception) { null }
            },
            returnPhotosUrl = returnPhotosUrl,
            returnPhotos = returnPhotosJson?.let {
                // returnPhotos is decoded as a plain list of strings, with null on failure.
                try { gson.fromJson(it, stringListType) } catch (_: Exception) { null }
            },
            trackingNumber = trackingNumber,
            orderNumber = orderNumber,
            orderUuid = orderUuid,
            orderItemId = orderItemId,
            rollUuid = rollUuid,
            orderRollIndex = orderRollIndex,
            frameFormat = frameFormat,
            frameSize = frameSize,
            frameSizeId = frameSizeId,
            // Development fields
            developmentFilmInfo = developmentFilmInfo,
            developmentProcess = developmentProcess,
            developmentNotes = developmentNotes,
            developmentScheduledDateAt = developmentScheduledDateAt?.let { Date(it) },
            developmentScannerModel = developmentScannerModel,
            developmentScannerModelId = developmentScannerModelId,
            photoSortOrder = photoSortOrder,
            notes = notes,
            halfFrameSplitState = try {
                // An empty or whitespace-only column is treated like null and never reaches Gson.
                // The surrounding try turns a parse error into a null split state.
                halfFrameSplitStateJson?.takeIf { it.isNotBlank() }?.let {
                    gson.fromJson(it, HalfFrameSplitState::class.java)
                }
            } catch (_: Exception) { null },
            cloudSyncEnabled = cloudSyncEnabled,
            syncStatus = syncStatus,
            serverVersion = serverVersion,
            lastSyncedAt = lastSyncedAt,
            ownerScope = ownerScope,
            ownerUserId = ownerUserId,
            pendingLoginMigration = pendingLoginMigration
        )
    }

    // These helpers take a caller-supplied Gson. countPhotos counts every decoded entry, including
    // ones with deletedAt set, so its result can be higher than the photoCount that
    // reconciledWithDiskGallery stores.
    companion object {
        @JvmField
        val photosListType: Type = object : TypeToken<List<Photo>>() {}.type

        /** How many photos [photosJson] lists; unreadable JSON counts as none. */
        fun countPhotos(photosJson: String, gson: Gson): Int =
            try { gson.fromJson<List<Photo>>(photosJson, photosListType)?.size ?: 0 } catch (_: Exception) { 0 }

        /** The roll with its photos normalized and its photo count taken from them. */
        fun reconciledWithDiskGallery(roll: FilmRollEntity, gson: Gson): FilmRollEntity {
            // If the photos text cannot be parsed, or decodes to null, the roll is returned
            // untouched: no normalization and no recount.
            val photos = try {
                gson.fromJson<List<Photo>>(roll.photosJson, photosListType)
            } catch (_: Exception) {
                return roll
            } ?: return roll
            val normalized = CloudPhotoSync.normalizePhotos(photos)
            // Soft-deleted photos stay in the JSON but are left out of the count. For example, 36
            // entries with 2 carrying deletedAt give photoCount 34, while the JSON still lists 36.
            val count = normalized.count { it.deletedAt == null }
            // Re-serializing after normalization lets the stored text reflect whatever
            // normalizePhotos changed.
            val json = gson.toJson(normalized)
            // The original instance comes back only when both the count and the exact JSON text
            // match. Equal data serialized with different spacing or key order still produces a
            // copy carrying the re-serialized text.
            return if (count == roll.photoCount && json == roll.photosJson) roll
            else roll.copy(photosJson = json, photoCount = count)
        }

        /** A roll as it is first stored: normalized, and queued for push when it syncs. */
        fun fromRoll(roll: FilmRollEntity, gson: Gson): FilmRollEntity {
            // Reconciling first means the stored row gets the recomputed count and normalized JSON
            // whatever its sync state. A roll with sync enabled and status LOCAL_ONLY becomes
            // PENDING_PUSH. Any other status, or sync disabled, is kept.
            val normalized = reconciledWithDiskGallery(roll, gson)
            return if (normalized.cloudSyncEnabled && normalized.syncStatus == "LOCAL_ONLY") normalized.copy(syncStatus = "PENDING_PUSH")
            else normalized
        }

        /** A changed roll as it is written back: normalized, and a synced roll queued for push. */
        fun normalizeForUpdate(roll: FilmRollEntity, gson: Gson): FilmRollEntity {
            val normalized = reconciledWithDiskGallery(roll, gson)
            // On update, a sync-enabled roll is queued as PENDING_PUSH from any status, even if
            // nothing changed. PENDING_DELETE is the one status kept, so an update does not
            // replace a queued deletion with a push.
            return if (normalized.cloudSyncEnabled && normalized.syncStatus != "PENDING_DELETE") normalized.copy(syncStatus = "PENDING_PUSH")
            else normalized
        }
    }
}
