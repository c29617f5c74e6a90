/*
 * Immutable value that groups position, spacing, font, loop and half-format settings, with
 * generated equality and copy.
 */
package unnamed

data class EdgeNumberConfig(
    val startX: Float,
    val startY: Float,
    val gap: Float,
    val fontSize: Float,
    val fontFamily: String?,
    val fontUrl: String?,
    val loopEnabled: Boolean,
    val loopCount: Int?,
    val halfFormat: ContactSheetRect.Format?,
    val isHalf: Boolean,
)
