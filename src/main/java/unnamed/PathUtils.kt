/*
 * Small extension helpers, mostly for Compose PathBuilder. Each path helper issues a fixed run of
 * absolute or relative line, curve, move and close commands. The helpers that end in close return
 * the builder's node list. The newPath factories start a fresh builder with moveTo and then append
 * segments. The rest cover a journal mode name lookup, rounding of a scaled value with a lower
 * bound, string and reflection wrappers, and restoring a draw context's canvas before resizing it.
 */
package unnamed

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import java.util.Locale
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.reflect.KMutableProperty1
import kotlin.sequences.Sequence

/**
 * Relative commands are offsets from the current point: from (0,0), the values 2, 3, -2 pass
 * through (2,0) and (2,3) and end at (0,3).
 */
fun PathBuilder.horizontalVerticalHorizontalRelative(f: Float, f1: Float, f2: Float) {
    horizontalLineToRelative(f)
    verticalLineToRelative(f1)
    horizontalLineToRelative(f2)
}

/**
 * Mixes absolute targets f and f1 with relative offsets f2 and f3. For example, 4, 5, 1, -1 visits
 * (4,y), (4,5) and (5,5), then ends at (5,4).
 */
fun PathBuilder.horizontalVerticalToThenRelative(f: Float, f1: Float, f2: Float, f3: Float) {
    horizontalLineTo(f)
    verticalLineTo(f1)
    horizontalLineToRelative(f2)
    verticalLineToRelative(f3)
}

fun PathBuilder.verticalHorizontalVerticalRelative(f: Float, f1: Float, f2: Float) {
    verticalLineToRelative(f)
    horizontalLineToRelative(f1)
    verticalLineToRelative(f2)
}

/**
 * Maps 1, 2 and 3 to mode names; any other value, including 0, yields the text "null", not a null
 * reference.
 */
fun journalModeName(i: Int): String {
    if (i == 1) return "AUTOMATIC"
    if (i != 2) return if (i != 3) "null" else "WRITE_AHEAD_LOGGING"
    return "TRUNCATE"
}

/**
 * Rounds halves up through roundToInt, then raises the result to at least i. For example, 1.25f *
 * 2f = 2.5 gives 3, and 0.1f * 10f = 1 with i = 2 gives 2.
 */
fun Float.roundedProductAtLeast(f: Float, i: Int): Int =
    (this * f).roundToInt().coerceAtLeast(i)

fun newPathLineRelativeHorizontal(f: Float, f1: Float, f2: Float, f3: Float, f4: Float): PathBuilder =
    PathBuilder().apply {
        moveTo(f, f1)
        lineToRelative(f2, f3)
        horizontalLineToRelative(f4)
    }

fun Class<*>.appendCanonicalName(sb: StringBuilder): String =
    sb.append(canonicalName).toString()

fun String.lowercaseTrimmed(locale: Locale): String =
    lowercase(locale).trim()

fun Sequence<*>.sequenceIterator(block: Function1<Any?, Boolean>): Iterator<*> =
    iterator()

/**
 * The returned list holds every node added to this builder so far, not only these three.
 */
fun PathBuilder.horizontalRelativeLineToClose(f: Float, f1: Float, f2: Float): List<PathNode> {
    horizontalLineToRelative(f)
    lineTo(f1, f2)
    close()
    return nodes
}

/**
 * (f, f1) is the second control point and (f2, f3) the end point. The first control point mirrors
 * the previous curve's second control point.
 */
fun PathBuilder.reflectiveCurveToClose(f: Float, f1: Float, f2: Float, f3: Float): List<PathNode> {
    reflectiveCurveTo(f, f1, f2, f3)
    close()
    return nodes
}

fun Class<*>.mutablePropertyReference(name: String, signature: String, flags: Int): KMutableProperty1<*, *> =
    Reflection.mutableProperty1(MutablePropertyReference1Impl(this, name, signature, flags))

/**
 * Pops the canvas save stack before setting the size, so each call needs a matching earlier save.
 */
fun DrawContext.restoreAndResize(size: Size) {
    canvas.restore()
    this.size = size
}

fun PathBuilder.lineToHorizontalToClose(f: Float, f1: Float, f2: Float) {
    lineTo(f, f1)
    horizontalLineTo(f2)
    close()
}

fun PathBuilder.lineToHorizontalRelativeVerticalTo(f: Float, f1: Float, f2: Float, f3: Float) {
    lineTo(f, f1)
    horizontalLineToRelative(f2)
    verticalLineTo(f3)
}

/**
 * Writes i, separator, limit and truncated with no added spacing; for example, 5, "/", 10, "+"
 * gives 5/10+.
 */
fun StringBuilder.appendNumberPair(i: Int, separator: String, limit: Int, truncated: String) {
    append(i)
    append(separator)
    append(limit)
    append(truncated)
}

/**
 * Only the entry's value is stored; its key is dropped and name takes its place.
 */
fun Map.Entry<*, *>.addNamedValue(name: String, list: ArrayList<Pair<String, Any?>>) {
    list.add(name to value)
}

/**
 * From (1,1) with 2, 2 and 8: a line to (3,3), then a vertical line that ends at (3,8).
 */
fun newPathLineRelativeVertical(f: Float, f1: Float, f2: Float, f3: Float, f4: Float): PathBuilder =
    PathBuilder().apply {
        moveTo(f, f1)
        lineToRelative(f2, f3)
        verticalLineTo(f4)
    }

fun PathBuilder.verticalToLineToClose(f: Float, f1: Float, f2: Float): List<PathNode> {
    verticalLineTo(f)
    lineTo(f1, f2)
    close()
    return nodes
}

fun PathBuilder.horizontalRelativeVerticalHorizontalVerticalToClose(
    f: Float,
    f1: Float,
    f2: Float,
    f3: Float
): List<PathNode> {
    horizontalLineToRelative(f)
    verticalLineTo(f1)
    horizontalLineTo(f2)
    verticalLineTo(f3)
    close()
    return nodes
}

fun PathBuilder.horizontalToLineToClose(f: Float, f1: Float, f2: Float) {
    horizontalLineTo(f)
    lineTo(f1, f2)
    close()
}

fun PathBuilder.horizontalRelativeLineToHorizontalTo(f: Float, f1: Float, f2: Float, f3: Float) {
    horizontalLineToRelative(f)
    lineTo(f1, f2)
    horizontalLineTo(f3)
}

fun newPathHorizontalRelativeLine(f: Float, f1: Float, f2: Float, f3: Float, f4: Float): PathBuilder =
    PathBuilder().apply {
        moveTo(f, f1)
        horizontalLineToRelative(f2)
        lineTo(f3, f4)
    }

fun PathBuilder.verticalRelativeHorizontalVerticalToClose(f: Float, f1: Float, f2: Float): List<PathNode> {
    verticalLineToRelative(f)
    horizontalLineTo(f1)
    verticalLineTo(f2)
    close()
    return nodes
}

fun PathBuilder.verticalToHorizontalVerticalRelative(f: Float, f1: Float, f2: Float) {
    verticalLineTo(f)
    horizontalLineToRelative(f1)
    verticalLineToRelative(f2)
}

fun PathBuilder.horizontalRelativeLineHorizontalRelative(f: Float, f1: Float, f2: Float, f3: Float) {
    horizontalLineToRelative(f)
    lineToRelative(f1, f2)
    horizontalLineToRelative(f3)
}

fun PathBuilder.verticalRelativeLineToClose(f: Float, f1: Float, f2: Float) {
    verticalLineToRelative(f)
    lineTo(f1, f2)
    close()
}

/**
 * Closing before moveTo ends this subpath, so the move starts a new one at (f2, f3).
 */
fun PathBuilder.verticalHorizontalRelativeCloseMoveTo(f: Float, f1: Float, f2: Float, f3: Float) {
    verticalLineToRelative(f)
    horizontalLineToRelative(f1)
    close()
    moveTo(f2, f3)
}

fun PathBuilder.horizontalRelativeVerticalHorizontalToClose(f: Float, f1: Float, f2: Float) {
    horizontalLineToRelative(f)
    verticalLineTo(f1)
    horizontalLineTo(f2)
    close()
}

fun PathBuilder.verticalToCloseMoveToVerticalRelative(f: Float, f1: Float, f2: Float, f3: Float) {
    verticalLineTo(f)
    close()
    moveTo(f1, f2)
    verticalLineToRelative(f3)
}
