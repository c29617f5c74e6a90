package com.selrotec.data.remote.sync

/** A roll location as exchanged with the sync backend. */
data class LocationDto(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String? = null,
    val country: String? = null,
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
    val name: String? = null,
    val isWgs84: Boolean? = null,
)
