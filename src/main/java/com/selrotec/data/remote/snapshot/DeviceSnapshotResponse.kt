/*
 * Snapshot reply; each field is nullable and defaults to null.
 */
package com.selrotec.data.remote.snapshot

data class DeviceSnapshotResponse(
    val ok: Boolean? = null,
    val snapshotAt: String? = null,
    val activityDate: String? = null
)
