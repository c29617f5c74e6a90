package unnamed

import com.selrotec.data.model.LocationInfo

data class LocationInfoEmbed(
    val latitude: Double?,
    val longitude: Double?,
    val address: String?,
    val country: String?,
    val province: String?,
    val city: String?,
    val district: String?,
    val name: String?,
    val isWgs84: Boolean?,
) {
    /** The place's own name, the name a roll's location is shown by first. */
    val primaryName: String? get() = name

    /** The city, shown when the place has no usable name. */
    val secondaryName: String? get() = city

    /** The province, the last name to fall back on. */
    val tertiaryName: String? get() = province

    /**
     * The final LocationInfo argument is always null. The other fields are passed in their
     * declared order.
     */
    fun toLocationInfo() = LocationInfo(
        latitude,
        longitude,
        address,
        country,
        province,
        city,
        district,
        name,
        isWgs84,
        null,
    )
}
