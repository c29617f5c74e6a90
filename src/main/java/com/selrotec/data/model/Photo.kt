/*
 * Holds one photo's record as immutable values: its file and thumbnail, fingerprint fields, cloud
 * keys and download progress, shooting and EXIF details, and a deletion time. It is serialized
 * with Gson, and a change means building a new instance.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * Calling with no arguments gives a photo with a fresh random UUID id, the current time as
 * addedAt, status "ready", cloudStatus "none", rotation 0 and dataVersion 1. Gson reads fileSize
 * from either the "fileSize" or the "cloudFileSize" key and always writes it back as "fileSize".
 */
data class Photo(
    val id: String = UUID.randomUUID().toString(),
    val url: String = "",
    val fileName: String = "",
    val addedAt: Date = Date(),
    val thumbnail: String? = null,
    val assetIdentifier: String? = null,
    val importSource: String? = null,
    val rotation: Int = 0,
    val imageVersion: Int? = null,
    val status: String = "ready",
    val fingerprintDisplayName: String? = null,
    val fingerprintSize: Long? = null,
    val fingerprintDateTaken: Long? = null,
    val fingerprintWidth: Int? = null,
    val fingerprintHeight: Int? = null,
    val fingerprintMimeType: String? = null,
    val fingerprintSha1: String? = null,
    val dataVersion: Int = 1,
    val migrationStatus: String? = null,
    val downloadProgress: Float? = null,
    val downloadSpeed: String? = null,
    val cloudStatus: String = "none",
    val cloudKey: String? = null,
    val thumbCloudKey: String? = null,
    @SerializedName(value = "fileSize", alternate = ["cloudFileSize"])
    val fileSize: Long? = null,
    val sourcePhotoId: String? = null,
    val sourceFileSize: Long? = null,
    val shootingDate: Date? = null,
    val shootingLocation: LocationInfo? = null,
    val shootingNotes: String? = null,
    val exifDate: Date? = null,
    val exifLocation: LocationInfo? = null,
    val deletedAt: Date? = null,
    /** When the photo was last edited locally, in epoch millis; null once it is saved. */
    val updatedAt: Long? = null
)
