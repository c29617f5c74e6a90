package com.selrotec.data.remote.sync

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Cloud film roll row as exchanged with the sync backend. [photosJson] is optional.
 */
data class CloudFilmRollDto(
    val id: String,
    val userId: String? = null,
    val name: String,

    // Display snapshots (string names together with their FK refs).
    val coverUrl: String? = null,
    val filmModel: String? = null,
    val filmModelId: String? = null,
    val cameraModel: String? = null,
    val cameraModelId: String? = null,
    val lensModel: String? = null,
    val lensModelId: String? = null,
    val lensModels: List<LensRefDto>? = null,

    // Shooting range.
    val shootingStartAt: String? = null,
    val shootingEndAt: String? = null,

    val isCustom: Boolean = false,
    val frameFormat: String? = null,
    val frameSize: String? = null,
    val frameSizeId: String? = null,

    // Lab snapshot.
    val labId: String? = null,
    val labName: String? = null,
    val location: LocationDto? = null,
    val locations: List<LocationDto>? = null,

    // Photo metadata.
    val photoCount: Int = 0,
    val coverPhotoId: String? = null,
    val notes: String? = null,
    val photoSortOrder: String? = null,

    // Order lifecycle.
    val orderStatus: String? = null,
    val orderNumber: String? = null,
    val trackingNumber: String? = null,
    /**
     * Per-order identity secret. Serialized as "rollSecret"; "orderSecret" is also
     * accepted when reading.
     */
    @SerializedName(value = "rollSecret", alternate = ["orderSecret"])
    val rollSecret: String? = null,

    // Embedded blobs.
    val developmentInfo: DevelopmentInfoDto? = null,
    /** Which scanner model produced the negatives. */
    val developmentScannerModelId: String? = null,
    val photosJson: List<CloudPhotoDto>? = null,
    val returnPhotosJson: List<String>? = null,
    /** Parsed leniently by [FlexibleJsonObjectDeserializer]. */
    @JsonAdapter(FlexibleJsonObjectDeserializer::class)
    val halfFrameSplitStateJson: Map<String, Any>? = null,
    val returnPhotoUserRotationDegs: Map<String, Int>? = null,

    @SerializedName("inlinePhotosOmitted")
    val inlinePhotosOmitted: Boolean? = null,

    // Sync control.
    val version: Int = 1,
    val clientCreatedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val deletedAt: String? = null,
)
