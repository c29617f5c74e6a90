package unnamed

import android.graphics.Typeface

/**
 * The faces of a contact sheet's edge print: the film's frame numbers, the brand and model line,
 * the stock name, and the seven-segment face some brands number frames with.
 */
class ContactSheetTypefaces(
    val reprise: Typeface,
    val repriseExpanded: Typeface,
    val zurichBlack: Typeface,
    val modes: Typeface,
) {
    /** Frame numbers: the first face the style names, else the expanded one. */
    fun pickFrameTypeface(style: ContactSheetIndexStyle): Typeface =
        when (style.frameNumberFontNames.firstOrNull()) {
            "ModeSeven", "modes" -> modes
            else -> repriseExpanded
        }

    /** The brand and model line. */
    fun pickModelTypeface(style: ContactSheetIndexStyle): Typeface = zurichBlack

    /** The stock name line. */
    fun pickStockTypeface(style: ContactSheetIndexStyle): Typeface = reprise
}
