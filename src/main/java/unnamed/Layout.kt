/*
 * Holds a column count, a single-column flag, a cell aspect ratio and an identity key.
 */
package unnamed

data class Layout(
    val columnCount: Int,
    val shouldUseSingleColumn: Boolean,
    val cellAspectRatio: Float,
    val layoutIdentityKey: String,
)
