/*
 * Holds a titled group of cameras with an optional brand logo URL.
 */
package unnamed

data class CameraSection(
    val title: String,
    val brandLogoUrl: String?,
    val cameras: List<*>
)
