/*
 * Groups camera models under a section title with an optional brand logo URL.
 */
package unnamed

data class NativeCreateRollSection(
    val title: String,
    val brandLogoUrl: String?,
    val models: List<CameraModelEntity>
)
