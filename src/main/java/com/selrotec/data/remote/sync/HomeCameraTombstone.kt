package com.selrotec.data.remote.sync

/**
 * Marks that a camera was deleted.
 */
data class HomeCameraTombstone(
    val cameraId: String = "",
    val deletionId: String = "",
    val deletedAt: String = "",
    val restored: Boolean = false,
)
