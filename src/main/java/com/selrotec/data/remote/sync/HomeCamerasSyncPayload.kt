package com.selrotec.data.remote.sync

import unnamed.CameraEntry

/**
 * Full Home camera doc payload.
 */
data class HomeCamerasSyncPayload(
    val cameras: List<CameraEntry> = emptyList(),
    val cameraOrder: List<String> = emptyList(),
    val cameraAliases: Map<String, String> = emptyMap(),
    val selectedIndex: Int? = null,
    val tombstones: List<HomeCameraTombstone> = emptyList(),
    val sourceVersion: Int = 1,
    val legacyDerivedCameraIds: List<String> = emptyList(),
)
