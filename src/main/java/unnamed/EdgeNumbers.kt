/*
 * Turns a catalog contact-sheet style into up to four edge-number row configs and prints them
 * beside each frame. The four public builders each hand one row's style fields to the shared
 * private config, which fills defaults and scales sheet units by the given scale. columnCount then
 * measures how many numbers the best-fitting row holds, and draw prints each frame's number in
 * every configured row. Rows are drawn in a fixed order: top whole, top half, bottom whole, bottom
 * half.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import com.selrotec.data.model.FilmModelCatalogContactSheetStyle
import kotlin.math.floor
import kotlin.math.max

/**
 * The frame numbers printed along a film strip's edges: whole numbers and half-frame numbers, at
 * the top and at the bottom, each placed by the catalog style in sheet units.
 */
internal object EdgeNumbers {
    /**
     * Returns null for any row the style leaves off or unplaced, so callers treat that row as
     * absent everywhere later.
     */
    private fun config(
        hasNumbers: Boolean?,
        startX: Double?,
        startY: Double?,
        gap: Double?,
        fontSize: Double?,
        loopEnabled: Boolean?,
        loopCount: Int?,
        fontFamily: String?,
        fontName: String?,
        fontUrl: String?,
        halfFormat: ContactSheetRect.Format?,
        isHalf: Boolean,
        edgePitch: Double,
        scale: Float,
    ): EdgeNumberConfig? {
        // A row is printed only where the style switches it on and places it.
        if (hasNumbers != true || startX == null || startY == null) return null
        // A missing or non-positive gap falls back to edgePitch and a missing size to 24 units;
        // with scale 0.5 and no gap, an edgePitch of 38 gives a gap of 19. The family name falls
        // back to fontName.
        return EdgeNumberConfig(
            startX = (startX * scale).toFloat(),
            startY = (startY * scale).toFloat(),
            gap = ((gap?.takeIf { it > 0 } ?: edgePitch) * scale).toFloat(),
            fontSize = ((fontSize?.takeIf { it > 0 } ?: 24.0) * scale).toFloat(),
            fontFamily = fontFamily ?: fontName,
            fontUrl = fontUrl,
            loopEnabled = loopEnabled == true,
            loopCount = loopCount,
            halfFormat = halfFormat,
            isHalf = isHalf,
        )
    }

    /**
     * Whole rows pass no half format and isHalf false, so they print bare numbers.
     */
    fun topWholeConfig(style: FilmModelCatalogContactSheetStyle, edgePitch: Double, scale: Float) = config(
        style.edgeTopHasNumbers, style.edgeTopNumberStartX, style.edgeTopNumberStartY, style.edgeTopNumberGap,
        style.edgeTopNumberFontSize, style.edgeTopNumberLoopEnabled, style.edgeTopNumberLoopCount,
        style.edgeTopNumberFontFamily, style.edgeTopNumberFontName, style.edgeTopNumberFontUrl, null, false, edgePitch, scale,
    )

    /**
     * Half rows parse their own format text; draw can still override it with the caller's format.
     */
    fun topHalfConfig(style: FilmModelCatalogContactSheetStyle, edgePitch: Double, scale: Float) = config(
        style.edgeTopHalfHasNumbers, style.edgeTopHalfNumberStartX, style.edgeTopHalfNumberStartY, style.edgeTopHalfNumberGap,
        style.edgeTopHalfNumberFontSize, style.edgeTopHalfNumberLoopEnabled, style.edgeTopHalfNumberLoopCount,
        style.edgeTopHalfNumberFontFamily, style.edgeTopHalfNumberFontName, style.edgeTopHalfNumberFontUrl,
        RenderSupport.parseNumberFormat(style.edgeTopHalfNumberFormat), true, edgePitch, scale,
    )

    fun bottomWholeConfig(style: FilmModelCatalogContactSheetStyle, edgePitch: Double, scale: Float) = config(
        style.edgeBottomWholeHasNumbers, style.edgeBottomWholeNumberStartX, style.edgeBottomWholeNumberStartY,
        style.edgeBottomWholeNumberGap, style.edgeBottomWholeNumberFontSize, style.edgeBottomWholeNumberLoopEnabled,
        style.edgeBottomWholeNumberLoopCount, style.edgeBottomWholeNumberFontFamily, style.edgeBottomWholeNumberFontName,
        style.edgeBottomWholeNumberFontUrl, null, false, edgePitch, scale,
    )

    fun bottomHalfConfig(style: FilmModelCatalogContactSheetStyle, edgePitch: Double, scale: Float) = config(
        style.edgeBottomHalfHasNumbers, style.edgeBottomHalfNumberStartX, style.edgeBottomHalfNumberStartY,
        style.edgeBottomHalfNumberGap, style.edgeBottomHalfNumberFontSize, style.edgeBottomHalfNumberLoopEnabled,
        style.edgeBottomHalfNumberLoopCount, style.edgeBottomHalfNumberFontFamily, style.edgeBottomHalfNumberFontName,
        style.edgeBottomHalfNumberFontUrl, RenderSupport.parseNumberFormat(style.edgeBottomHalfNumberFormat), true, edgePitch, scale,
    )

    /** How many numbers fit across the strip, for the row that fits the most; 0 with no rows. */
    fun columnCount(effectiveWidth: Float, configs: List<EdgeNumberConfig?>, format: String, category: String?): Int =
        configs.filterNotNull().filter { it.gap > 0f && it.startX < effectiveWidth }
            .maxOfOrNull { floor((effectiveWidth - it.startX) / it.gap).toInt() + 1 } ?: 0

    /**
     * Prints the numbers of one column of one strip row; [rowTop] is in output pixels, the configs
     * in sheet units. Frames count on across rows, and restart after the loop count when looping.
     */
    fun draw(
        canvas: Canvas,
        rowTop: Float,
        column: Int,
        row: Int,
        columns: Int,
        effectiveWidth: Float,
        format: String,
        category: String?,
        color: Int,
        fonts: EdgeFonts,
        typefaces: ContactSheetTypefaces,
        style: ContactSheetIndexStyle,
        topHalfFormat: ContactSheetRect.Format?,
        bottomHalfFormat: ContactSheetRect.Format?,
        wholeTop: EdgeNumberConfig?,
        halfTop: EdgeNumberConfig?,
        wholeBottom: EdgeNumberConfig?,
        halfBottom: EdgeNumberConfig?,
        scale: Float,
    ) {
        // Frames count row after row: with 6 columns, row 2 column 3 is frame 16; zero or negative
        // columns count as 1 so rows still advance.
        val frame = row * max(1, columns) + column + 1
        // Each row config is paired with the caller's half format for its edge; whole rows get
        // null.
        for ((config, halfFormat) in listOf(wholeTop to null, halfTop to topHalfFormat, wholeBottom to null, halfBottom to bottomHalfFormat)) {
            if (config == null) continue
            val x = config.startX + column * config.gap
            // A number whose position lies at or past the usable width is skipped rather than
            // clipped.
            if (x >= effectiveWidth) continue
            // Looping applies only when enabled with a positive count; with a loop of 36, frame 37
            // prints 1 and frame 72 prints 36.
            val loop = config.loopCount?.takeIf { config.loopEnabled && it > 0 }
            val number = if (loop != null) (frame - 1) % loop + 1 else frame
            // Half rows replace {n} in the caller's format, else the config's; with neither, frame
            // 12 prints 12A.
            val text = if (config.isHalf) {
                (halfFormat ?: config.halfFormat)?.pattern?.replace("{n}", number.toString()) ?: "${number}A"
            } else {
                number.toString()
            }
            // A fresh paint per row, since each row may have its own size and face.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                textSize = config.fontSize * scale
                // A face found by url wins, then a bundled family, then the index style's frame
                // face.
                typeface = fonts.find(config.fontUrl, config.fontFamily) ?: typefaces.pickFrameTypeface(style)
            }
            // The baseline sits startY below the row top, which is already in pixels.
            canvas.drawText(text, x * scale, rowTop + config.startY * scale, paint)
        }
    }
}
