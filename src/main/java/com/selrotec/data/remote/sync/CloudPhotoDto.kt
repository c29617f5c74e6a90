/*
 * Holds one cloud-synced photo record: storage keys, sizes, rotation, fingerprint, deletion time
 * and free-form metadata, with timestamps kept as strings.
 */
package com.selrotec.data.remote.sync

/**
 * Only id is required; other fields default to null, empty text or zero.
 */
data class CloudPhotoDto(
    val id: String,
    val fileName: String = "",
    val addedAt: String? = null,
    val rotation: Int = 0,
    val cloudKey: String? = null,
    val thumbCloudKey: String? = null,
    val fileSize: Long = 0,
    val sourcePhotoId: String? = null,
    val sourceFileSize: Long? = null,
    val assetIdentifier: String? = null,
    val importSource: String? = null,
    val deletedAt: String? = null,
    val fingerprint: FingerprintDto? = null,
    val fingerprintMimeType: String? = null,
    val metadata: Map<String, Any?>? = null,
    val needsCloudReupload: Boolean? = null
)
