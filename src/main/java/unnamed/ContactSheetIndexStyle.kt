/*
 * Groups the colours, frame-number font names and text sizes that decide how a contact sheet's
 * edge print looks, with two ready-made presets. Older drawing code reads the same values through
 * alias properties instead of the upside/downside names.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class ContactSheetIndexStyle(
    val id: String,
    val frameNumberFontNames: List<String>,
    val edgeLabelColor: Color,
    val dxLightColor: Color,
    val upsideNumberFontSize: Float,
    val upsideBrandFontSize: Float,
    val upsideTypeFontSize: Float,
    val downsideStartFontSize: Float,
    val downsideEndFontSize: Float
) {

    /** Edge print colour, and the sizes of the legacy strip's printed texts. */
    val holeTextColor: Color get() = edgeLabelColor
    /**
     * Each alias is a getter, not a stored copy, so copy() with a new source size changes the
     * alias too. For example, KODAK.frameTextSize returns 15f.
     */
    val frameTextSize: Float get() = upsideNumberFontSize
    val modelTextSize: Float get() = upsideBrandFontSize
    val stockTextSize: Float get() = upsideTypeFontSize
    /**
     * The edge number reuses the downside start size and the edge frame id the downside end size.
     */
    val edgeNumberTextSize: Float get() = downsideStartFontSize
    val edgeFrameIdTextSize: Float get() = downsideEndFontSize

    companion object {
        /**
         * In each preset the edge label colour and the DX light colour are the same value.
         */
        val KODAK = ContactSheetIndexStyle(
            id = "kodak",
            frameNumberFontNames = listOf("ContextRepriseExpandedSSKBold"),
            edgeLabelColor = Color(0xFFE2CEAA),
            dxLightColor = Color(0xFFE2CEAA),
            upsideNumberFontSize = 15f,
            upsideBrandFontSize = 10f,
            upsideTypeFontSize = 11f,
            downsideStartFontSize = 17f,
            downsideEndFontSize = 11f
        )
        /**
         * This preset lists two frame-number font names where KODAK lists one, and its sizes
         * differ in every field.
         */
        val FUJIFILM = ContactSheetIndexStyle(
            id = "fujifilm",
            frameNumberFontNames = listOf("ModeSeven", "modes"),
            edgeLabelColor = Color(0xFFDFB240),
            dxLightColor = Color(0xFFDFB240),
            upsideNumberFontSize = 17f,
            upsideBrandFontSize = 14f,
            upsideTypeFontSize = 16f,
            downsideStartFontSize = 15f,
            downsideEndFontSize = 13f
        )
    }
}
