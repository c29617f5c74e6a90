/*
 * Builds small drawables and bitmaps, and holds static helpers that each perform one string
 * concatenation or arithmetic step. The drawable helpers stand alone: one gives a white-filled
 * rounded shape, one a flat colour, and one draws a resource into a bitmap at a scale. The string
 * helpers append their parts strictly in argument order, so the caller's prefix, separator and
 * suffix decide the whole label layout.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.math.roundToInt

/** Drawable helpers, and the text and hash helpers that generated code shares. */
object DrawableFactory {
    /** A rounded shape, used as a ripple mask. */
    @JvmStatic
    fun rounded(radiusPx: Int): Drawable = GradientDrawable().apply {
        cornerRadius = radiusPx.toFloat()
        // An opaque white fill, so that as a mask only the rounded outline decides where the
        // ripple shows.
        setColor(Color.WHITE)
    }

    @JvmStatic
    fun solid(color: Int): Drawable = ColorDrawable(color)

    /** The drawable [resId] drawn into a bitmap at [scale] times its own size, or null when missing. */
    @JvmStatic
    fun toBitmapDuringRender(context: Context, resId: Int, scale: Float): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        // A drawable with no intrinsic size reports -1, so the floors of 1 keep the bitmap at
        // least one pixel each way; a 24-wide icon at scale 1.5 gives 36 pixels.
        val width = (drawable.intrinsicWidth.coerceAtLeast(1) * scale).roundToInt().coerceAtLeast(1)
        val height = (drawable.intrinsicHeight.coerceAtLeast(1) * scale).roundToInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Without bounds the drawable would paint into an empty rect and leave the bitmap
        // transparent.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    @JvmStatic
    fun widthOf(view: View, outline: Outline): Int = view.width

    @JvmStatic
    fun appendSuffix(name: String, suffix: String): String = name + suffix

    /**
     * A null part prints as the text null, since String? plus renders null that way; null and "x"
     * give "nullx".
     */
    @JvmStatic
    fun concatStrings(first: String?, second: String?): String = first + second

    @JvmStatic
    fun wrapNumber(value: Int, prefix: String, suffix: String): String = prefix + value + suffix

    @JvmStatic
    fun lowerCase(locale: Locale, text: String, unused: Locale): String = text.lowercase(locale)

    @JvmStatic
    fun labelBuilder(value: Int, prefix: String, separator: String): StringBuilder =
        StringBuilder(prefix).append(value).append(separator)

    @JvmStatic
    fun newBuilder(value: Int, prefix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    @JvmStatic
    fun pairLabelBuilder(prefix: String, first: Int, second: Int, separator: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(first).append(separator).append(second).append(suffix)

    @JvmStatic
    fun joinParts(prefix: String, first: Int, second: Int, separator: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(first).append(separator).append(second).append(suffix)

    @JvmStatic
    fun m(prefix: String, first: Int, second: Int, separator: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(first).append(separator).append(second).append(suffix)

    /**
     * Same layout as the builder helpers, but returned as a finished String.
     */
    @JvmStatic
    fun format(prefix: String, first: Int, second: Int, separator: String, suffix: String): String =
        prefix + first + separator + second + suffix

    /**
     * Widening to Long before multiplying avoids Int overflow: 2_000_000_000 times 3 gives
     * 6_000_000_000.
     */
    @JvmStatic
    fun unsignedProduct(value: Int, factor: Long): Long = value.toLong() * factor

    /**
     * One step of a running hash: adds the Long's hash to acc, then multiplies, wrapping on Int
     * overflow; acc 1, value 5, multiplier 31 gives 186.
     */
    @JvmStatic
    fun mixHash(value: Long, acc: Int, multiplier: Int): Int = (acc + value.hashCode()) * multiplier
}
