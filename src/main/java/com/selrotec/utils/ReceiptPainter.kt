/*
 * Turns a film roll into a receipt bitmap in three steps. It gathers text lines from the roll, the
 * film model, the lab and the parsed scan info. It sizes the bitmap from those lines, then paints
 * them top to bottom in black on white.
 */
package com.selrotec.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Lab
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.SelrotecUtils3

/**
 * Paints a roll's development receipt: the film, the lab and order number, and the processing and
 * scanning choices parsed from the roll's development info, as a white slip.
 */
object ReceiptPainter {

    /** The receipt at 1080 px wide, cut to [maxRenderHeightPx]; null when nothing can be drawn. */
    fun generateBitmap(
        context: Context,
        roll: FilmRollEntity,
        model: FilmModel,
        lab: Lab?,
        maxRenderHeightPx: Int = Int.MAX_VALUE,
    ): Bitmap? {
        val width = 1080
        val pad = 64f
        val scan = SelrotecUtils3.parseScanInfo(roll.developmentProcess.orEmpty(), lab)
        // Falls back to the creation time when no development date is scheduled.
        val date = roll.developmentScheduledDateAt ?: roll.createdAt
        // Optional lines that are null or blank drop out, as does a push/pull level of 0. The
        // title, model, process and date lines are always present, so the receipt has four to
        // twelve lines.
        val lines = listOfNotNull(
            "冲扫单据" to 56f,
            "${model.brand} ${model.name}".trim() to 40f,
            (model.isoText ?: model.iso?.let { "ISO $it" })?.let { it to 32f },
            listOfNotNull(roll.frameFormat, roll.frameSize).joinToString(" ").ifBlank { null }?.let { "画幅：$it" to 32f },
            (lab?.name ?: roll.labName)?.let { "冲洗店：$it" to 32f },
            (roll.orderNumber ?: roll.secret)?.let { "订单号：$it" to 32f },
            "冲洗：${scan.process}" to 32f,
            if (scan.pushPullLevel != 0) "迫冲档位：${scan.pushPullLevel}" to 32f else null,
            scan.scanProcess.ifBlank { null }?.let { "扫描仪：$it" to 32f },
            scan.scanSpecSummary.ifBlank { null }?.let { "规格：$it" to 32f },
            roll.developmentNotes?.ifBlank { null }?.let { "备注：$it" to 32f },
            "日期：" + SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(date)) to 32f,
        )
        val lineGap = 28f
        // Each line takes its text size plus the 28 px gap. With only the four fixed lines this
        // gives 128 + (56+40+32+32) + 4*28 = 400 px. The cap can cut off the lower lines, and the
        // floor of 1 keeps createBitmap's height positive.
        val height = (pad * 2 + lines.sumOf { (it.second + lineGap).toDouble() }).toInt()
            .coerceAtMost(maxRenderHeightPx).coerceAtLeast(1)
        // Any throwable during allocation, such as running out of memory, becomes a null result.
        val bitmap = runCatching { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) }.getOrNull() ?: return null
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
        var y = pad
        lines.forEachIndexed { index, (text, size) ->
            paint.textSize = size
            paint.typeface = if (index == 0) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            // drawText takes a baseline, so y moves down by the text size before drawing and by
            // the gap after.
            y += size
            canvas.drawText(text, pad, y, paint)
            y += lineGap
        }
        return bitmap
    }
}
