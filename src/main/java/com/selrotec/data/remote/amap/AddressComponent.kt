package com.selrotec.data.remote.amap

/** The parts of a reverse-geocoded address; a part may be a string or an empty JSON array. */
data class AddressComponent(
    val province: Any? = null,
    val city: Any? = null,
    val district: Any? = null
)
