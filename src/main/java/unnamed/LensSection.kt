/*
 * Groups lenses under a title, with an optional brand logo URL.
 */
package unnamed

data class LensSection(
    val title: String,
    val brandLogoUrl: String?,
    val lenses: List<Any>,
)
