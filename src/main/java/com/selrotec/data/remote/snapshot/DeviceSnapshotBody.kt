/*
 * Request payload for a device snapshot: timestamp, JSON details, film roll counts and settings.
 */
package com.selrotec.data.remote.snapshot

import com.google.gson.JsonObject

data class DeviceSnapshotBody(
    val snapshotAt: String,
    val details: JsonObject,
    val filmRollData: Map<String, Int>,
    val settingsData: Map<String, String>
)
