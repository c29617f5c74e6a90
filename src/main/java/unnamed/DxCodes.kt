package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * The DX barcode beside a frame: a clock track of alternating bars above a data track holding the
 * film's product bits (7 to 13), the frame number (6 bits) and the trailing bits (15 to 18).
 */
object DxCodes {
    fun draw(
        canvas: Canvas,
        rect: RectF,
        dxNumber: Int,
        color: Int,
        bits7To13: String?,
        bits15To18: String?,
        output: Bitmap,
        scale: Float,
        sampler: ((Float, Float) -> Int)?,
    ) {
        val product = bits(bits7To13, 7)
        val tail = bits(bits15To18, 4)
        val frame = (5 downTo 0).map { (dxNumber shr it) and 1 == 1 }
        // Start and stop bars frame the data, as on film.
        val data = listOf(true) + product + listOf(false) + frame + tail + listOf(true)
        val barWidth = rect.width() / data.size
        val trackHeight = rect.height() * 0.12f
        val dataTop = rect.bottom - trackHeight
        val clockTop = dataTop - trackHeight
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        for ((index, bit) in data.withIndex()) {
            val left = rect.left + index * barWidth
            if (left >= output.width) break
            val right = minOf(left + barWidth, output.width.toFloat())
            // An empty bar takes the strip's own colour there, so a bar printed in the background
            // does not show through.
            val dataColor = if (bit) color else sampler?.invoke((left + barWidth / 2) / scale, (dataTop + trackHeight / 2) / scale)
            if (dataColor != null) {
                paint.color = dataColor
                canvas.drawRect(left, dataTop, right, rect.bottom, paint)
            }
            val clockColor = if (index % 2 == 0) color else sampler?.invoke((left + barWidth / 2) / scale, (clockTop + trackHeight / 2) / scale)
            if (clockColor != null) {
                paint.color = clockColor
                canvas.drawRect(left, clockTop, right, dataTop, paint)
            }
        }
    }

    /** The first [count] '0'/'1' characters of [text], padded with zeros. */
    private fun bits(text: String?, count: Int): List<Boolean> =
        (0 until count).map { text?.trim()?.getOrNull(it) == '1' }
}
