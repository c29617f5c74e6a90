/*
 * Describes a place by coordinates and address parts, and picks its most specific label or tests
 * whether it holds any data.
 */
package com.selrotec.data.model

data class LocationInfo(
    var latitude: Double? = null,
    var longitude: Double? = null,
    var address: String? = null,
    var country: String? = null,
    var province: String? = null,
    var city: String? = null,
    var district: String? = null,
    var name: String? = null, // POI名称
    var isWgs84: Boolean? = null, // 是否已转换为 WGS84 坐标系
    /** ISO 3166-1 alpha-2 国家/地区代码，如 JP、CN、US */
    var isoCountryCode: String? = null
) {
    fun formatLastLevelLocation(): String? {
        // Checked from the most specific level to the least; province is skipped.
        val ascendingLevelLocations = sequenceOf(name, district, city, country)

        ascendingLevelLocations.forEach { l ->
            l?.trim()?.let {
                // Returns straight out of the function, since forEach on a sequence is inline.
                if (it.isNotBlank()) return it
            }
        }

        return null
    }

    fun isBlank(): Boolean {
        // Province, isWgs84 and isoCountryCode do not count here.
        if (
            !listOf(name, address, country, city, district)
                .all { it?.trim().isNullOrEmpty() }
        ) return false
        return latitude == null && longitude == null
    }
}
