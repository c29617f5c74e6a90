/*
 * Layout arithmetic and text handling for film formats: grid cell sizes, vertical gap splits, "W x
 * H" ratio parsing, format label cleanup, and photo ordering for a roll. normalizeFormat strips
 * bracketed notes, uppercases, maps '×' to 'X' and removes spaces. isMedium120Format compares its
 * third argument against uppercase "6X.." patterns with no spaces, which is the form
 * normalizeFormat produces.
 */
package unnamed

import java.util.Locale
import kotlin.math.roundToInt

object FilmFormatUtils {
    /**
     * Captures two decimal numbers separated by x or X with optional whitespace, e.g. "6 x 4.5"
     * gives groups "6" and "4.5".
     */
    val ratioRegex = Regex("([0-9]+(?:\\.[0-9]+)?)\\s*[Xx]\\s*([0-9]+(?:\\.[0-9]+)?)")

    /** Width and height of one grid cell when [columnCount] cells of [aspectRatio] share [totalWidth]. */
    fun cellSize(aspectRatio: Float, totalWidth: Int, columnCount: Int): Pair<Int, Int> {
        // The column count is floored at 1 and a non-positive ratio falls back to 1, e.g. 900
        // wide, 3 columns, ratio 1.5 gives 300 x 200.
        val width = totalWidth / columnCount.coerceAtLeast(1)
        return width to (width / (if (aspectRatio > 0f) aspectRatio else 1f)).toInt()
    }

    fun fitDimensions(imageRatio: Float, totalWidth: Int, columnCount: Int): Pair<Int, Int> {
        // Width and height are each clamped to 1..720 on their own, so the ratio can break, e.g.
        // width 400 with ratio 0.5 gives 400 x 720 rather than 400 x 800.
        val width = (totalWidth / columnCount.coerceAtLeast(1)).coerceAtLeast(1).coerceAtMost(720)
        val safeRatio = imageRatio.coerceAtLeast(0.01f)
        val height = (width / safeRatio).roundToInt().coerceAtLeast(1).coerceAtMost(720)
        return width to height
    }

    fun parseRatio(format: String): Float? {
        val match = ratioRegex.find(format) ?: return null
        val width = match.groupValues[1].toDoubleOrNull() ?: return null
        val height = match.groupValues[2].toDoubleOrNull() ?: return null
        // Rejecting zero or negative sides avoids division by zero; "6x4.5" yields about 1.333.
        if (width <= 0.0 || height <= 0.0) return null
        return (width / height).toFloat()
    }

    fun distributeSpacing(gapIndex: Int, gapCount: Int, spacing: Int): Pair<Int, Int> {
        if (gapCount <= 1 || spacing <= 0) return 0 to 0
        val lastIndex = gapCount - 1
        val clamped = gapIndex.coerceIn(0, lastIndex)
        // The top share grows linearly with the gap index. With 5 gaps and spacing 10, index 1
        // gives 2.5, which rounds to 3, so top 3 and bottom 7; index 4 gives top 10 and bottom 0.
        val topWeight = (spacing.toFloat() * clamped / lastIndex).roundToInt()
        val bottomWeight = spacing - topWeight
        return topWeight to bottomWeight
    }

    fun isMedium120Format(bagType: String?, label: String, normalized: String): Boolean {
        // Matches a bag type of MEDIUM in any case, or a label that reads "120" or begins "120/"
        // once spaces are removed.
        val isBagMatch = bagType?.trim()?.uppercase(Locale.US) == "MEDIUM" ||
            label.replace(" ", "").let { it == "120" || it.startsWith("120/") }
        if (!isBagMatch) return false
        return listOf("6X12", "6X14", "6X17", "6X18", "6X24").any(normalized::contains)
    }

    fun normalizeFormat(format: String): String {
        return stripParentheses(format)
            .uppercase(Locale.US)
            .replace('×', 'X')
            .replace(" ", "")
    }

    fun stripParentheses(raw: String?): String {
        var result = raw.orEmpty().trim()
        if (result.isEmpty()) return ""
        val regexes = listOf(
            Regex("（[^（）]*）"),
            Regex("\\([^()]*\\)"),
        )
        // Each pass deletes only the innermost fullwidth and ASCII bracket groups, so "A(b(c))"
        // needs two passes: "A(b)", then "A".
        repeat(24) {
            val next = regexes.fold(result) { acc, regex -> regex.replace(acc, "") }
            if (next == result) return@repeat
            result = next
        }
        // Collapses the double spaces that removed groups leave behind.
        return result.replace(Regex("  +"), " ").trim()
    }

    /** Preference key under which a roll's photo sort order is kept. */
    fun photoSortOrderKey(rollId: String): String = "filmRollDetail.photoSortOrder.$rollId"

    /** The photos in [order]; CUSTOM keeps the roll's own order. */
    fun sortPhotos(photos: List<com.selrotec.data.model.Photo>, order: PhotoSortOrder): List<com.selrotec.data.model.Photo> = when (order) {
        PhotoSortOrder.CUSTOM -> photos
        PhotoSortOrder.DATE_ADDED -> photos.sortedBy { it.addedAt }
        // Falls back from shooting date to EXIF date, then to fingerprint date, then to the added
        // time, all compared as epoch millis.
        PhotoSortOrder.DATE_TAKEN -> photos.sortedBy { it.shootingDate?.time ?: it.exifDate?.time ?: it.fingerprintDateTaken ?: it.addedAt.time }
        PhotoSortOrder.FILE_NAME -> photos.sortedBy { it.fileName.lowercase(Locale.ROOT) }
    }
}
