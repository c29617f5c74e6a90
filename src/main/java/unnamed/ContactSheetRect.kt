package unnamed

/** Geometry helpers of the contact sheet's edge print. */
object ContactSheetRect {
    /** How half-frame numbers are printed, as the style's format text (for example "{n}A"). */
    data class Format(val pattern: String)
}
