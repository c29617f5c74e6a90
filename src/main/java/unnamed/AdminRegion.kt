/*
 * Value type pairing a region's names and coordinates with a municipality flag.
 */
package unnamed

data class AdminRegion(
    val name: String,
    val shortName: String,
    val latitude: Double,
    val longitude: Double,
    val isMunicipality: Boolean
)
