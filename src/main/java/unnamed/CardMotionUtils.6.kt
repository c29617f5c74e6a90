package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import androidx.compose.ui.graphics.toArgb
import coil.ImageLoader
import com.selrotec.R
import com.selrotec.data.local.entity.FilmPhotoEntity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.contactSheetStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

object CardMotionUtils {

    private const val MAX_FRAMES_PER_STRIP = 6

    private const val SRC_W = 2286f
    private const val SRC_STRIP_H = 350f
    private const val SRC_SLOT_W = 360f
    private const val SRC_SLOT_H = 240f
    private const val SRC_HOLE_MARGIN = 18f
    private const val SRC_HOLE_SPACING = 378f
    private const val SRC_BAR_H = 4f
    private const val SRC_BLACK_PAD_Y = 30f
    private const val SRC_GUTTER_Y = 12f

    suspend fun renderLegacyContactSheet(
        context: Context,
        imageLoader: ImageLoader,
        photos: List<FilmPhotoEntity>,
        roll: FilmRollEntity,
        viewModel: FilmRollViewModel,
        cameraModelMap: Map<String, FilmModel>,
        styleProfile: ContactSheetIndexStyle,
        fonts: ContactSheetTypefaces,
        showBarcodes: Boolean,
        lensDisplayModel: String,
        filmStockDisplayLabel: String,
        stripWidthPx: Float,
        decodeScaleFactor: Float,
        cropAndFitFrames: Boolean,
        onProgress: ((current: Int, total: Int) -> Unit)?,
    ): Bitmap {
        Log.d(
            "ContactSheetRender",
            "renderLegacyContactSheetBitmap photos=${photos.size} roll=${roll.id} frameFormat=${roll.frameFormat} frameSize=${roll.frameSize} stripWidthPx=${stripWidthPx.toInt()} decodeScaleFactor=$decodeScaleFactor forceOrientation=$cropAndFitFrames",
        )
        // This looks the model up in viewModel.cameraModels, not in the cameraModelMap parameter.
        val catalogModel = FilmRollViewModel.findFilmModel(roll, viewModel.cameraModels.value)
        // A non-blank frame format on the roll wins. Otherwise the catalog's first format is used,
        // and with neither the result is an empty string.
        val selectedFrameFormat = roll.frameFormat?.trim().orEmpty().ifEmpty {
            catalogModel?.frameFormats?.firstOrNull()?.format.orEmpty().trim()
        }
        // This is null when no catalog model is found, so fm and frameLen are then passed as null
        // to drawColoredBar.
        val contactSheet = catalogModel?.contactSheetStyle(selectedFrameFormat)
        // Every SRC_ constant is in a layout 2286 units wide, and this factor maps it to pixels.
        // For example, stripWidthPx 1143 gives s = 0.5, so each strip is 175 px tall.
        val s = stripWidthPx / SRC_W
        // The 0.01 tolerance keeps a factor that is nominally 1 from counting as an export pass.
        // Padding and the final log use the matching > 1.01 test.
        val preview = decodeScaleFactor <= 1.01f
        // Rows may hold fewer than six entries, and entries may be null. Both cases are drawn
        // later as empty black slots.
        val rows = withContext(Dispatchers.IO) {
            ContactSheetRenderBlock(
                stripWidthPx, decodeScaleFactor, photos, cropAndFitFrames, context, imageLoader, preview, cameraModelMap, onProgress,
            )
        }
        val logoBitmap =
            withContext(Dispatchers.IO) { DrawableFactory.toBitmapDuringRender(context, R.mipmap.ic_launcher_round, s) }
        val interBold = FontLoader.load(context, R.font.inter_bold)
        // The export margin is 20 source units on every side. Previews get none, so the bitmap is
        // exactly contentW wide.
        val padMain = if (decodeScaleFactor > 1.01f) 20f * s else 0f
        val fm = contactSheet?.dxBits7To13
        val frameLen = contactSheet?.dxBits15To18
        val density = context.resources.displayMetrics.density

        val activeStyle = styleProfile
        val sW = s
        val contentW = SRC_W * sW
        val stripH = SRC_STRIP_H * sW
        Log.d(
            "ContactSheetRender",
            "render rows=${rows.size} scale=${String.format("%.3f", sW)} contentW=${contentW.toInt()} stripH=${stripH.toInt()} hasDx=$showBarcodes outerMarginPx=${padMain.toInt()}",
        )
        val gutter = SRC_GUTTER_Y * sW
        val innerL = padMain.coerceAtLeast(0f)
        // Header area (logo and title) above the first strip
        val headerH = 238.87416f * sW
        val headerGap = 35.95955f * sW
        val outerW = (contentW + innerL * 2f).toInt().coerceAtLeast(1)
        // The gutter count is clamped so zero rows give a header-only sheet instead of a negative
        // height. At s = 1 with 3 rows and a margin of 20: 238.87 + 35.96 + 2*12 + 3*350 + 40 =
        // 1388.8, which truncates to 1388.
        val outerH = (
            headerH + headerGap + ((rows.size - 1).coerceAtLeast(
                0,
            ) * gutter + rows.size * stripH) + innerL * 2f
        ).toInt()
            .coerceAtLeast(1)
        val bmp = Bitmap.createBitmap(outerW, outerH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(android.graphics.Color.WHITE)
        // All drawing until the restore below is in content coordinates shifted by the margin. The
        // pixel scan after the restore adds innerL back itself.
        canvas.save()
        canvas.translate(innerL, innerL)
        drawContactSheetHeader(canvas, contentW, sW, logoBitmap, interBold)
        var yOffset = headerH + headerGap
        rows.forEachIndexed { rowIndex, rowList ->
            val sequenceStart = rowIndex * 6
            // Shared by the strip background, the sprocket holes and the frames of this row
            val stripPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.BLACK
            }
            canvas.drawRect(0f, yOffset, contentW, stripH + yOffset, stripPaint)
            if (activeStyle.id == ContactSheetIndexStyle.FUJIFILM.id) {
                val fujiRed = android.graphics.Color.rgb(190, 37, 27)
                val fujiGreen = android.graphics.Color.rgb(103, 137, 45)
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = fujiRed
                    // Thin red separator line near the bottom of the strip
                    val spacerTop = yOffset + 317f * sW
                    // The red bar covers 317..321 source units, between the two green tick rows at
                    // 312..314 and 324..326.
                    canvas.drawRect(0f, spacerTop, contentW, spacerTop + SRC_BAR_H * sW, this)
                    // Green ticks between neighbouring frames
                    color = fujiGreen
                    for (i in 0 until MAX_FRAMES_PER_STRIP - 1) {
                        // This reduces to 352 + 378*i. The width below always comes to 207 source
                        // units, so each tick spans 352..559 for i = 0.
                        val sepLeft = i * SRC_HOLE_SPACING + SRC_HOLE_MARGIN + 284f - 62f + 112f
                        val sepWidth = max(0f, (i + 1) * SRC_HOLE_SPACING + SRC_HOLE_MARGIN + 101f - 62f + 124f - sepLeft)
                        val sepRight = sepLeft + sepWidth
                        val yTick = yOffset + 312f * sW
                        canvas.drawRect(
                            sepLeft * sW,
                            yTick,
                            sepRight * sW,
                            yTick + 2f * sW,
                            this,
                        )
                        val yTick2 = yOffset + 324f * sW
                        canvas.drawRect(
                            sepLeft * sW,
                            yTick2,
                            sepRight * sW,
                            yTick2 + 2f * sW,
                            this,
                        )
                    }
                }
            }

            // DX barcode marks for each frame, numbered by global frame sequence (capped at 63)
            if (showBarcodes) {
                for (c in 0 until MAX_FRAMES_PER_STRIP) {
                    val left = SRC_HOLE_MARGIN + c * SRC_HOLE_SPACING
                    // An empty slot still gets both bars, but with number 0.
                    val hasPhotoAt = c < rowList.size && rowList[c] != null
                    val globalNum = if (hasPhotoAt) {
                        (sequenceStart + c + 1).coerceAtMost(63)
                    } else 0
                    // The two bars per frame sit at 101 and 284 source units from the frame's left
                    // edge, and the boolean selects which one is drawn.
                    drawColoredBar(canvas, yOffset, left + 101f, sW, globalNum, true, activeStyle, fm, frameLen)
                    drawColoredBar(canvas, yOffset, left + 284f, sW, globalNum, false, activeStyle, fm, frameLen)
                }
            }

            // Sprocket holes along the top and bottom edges
            for (h in 0 until 49) {
                // Each hole is 20 by 30 source units, the same height as the black pad. Top holes
                // are centred at y = 30 and bottom holes at y = 320.
                val holeH = SRC_BLACK_PAD_Y * sW
                val topHy = yOffset + holeH
                val botHy = (SRC_STRIP_H - SRC_BLACK_PAD_Y) * sW + yOffset
                // The shared paint turns white here, so the empty-slot branch below must set it
                // back to black before drawing.
                stripPaint.color = android.graphics.Color.WHITE
                val radius = 4f * sW
                // Hole centres follow a 47-unit pitch, running from 33 to 2289 source units.
                val cx = (h * 47f + 23f + 10f) * sW
                val halfW = 20f * sW / 2f
                val halfH = holeH / 2f
                canvas.drawRoundRect(
                    RectF(cx - halfW, topHy - halfH, cx + halfW, topHy + halfH),
                    radius,
                    radius,
                    stripPaint,
                )
                canvas.drawRoundRect(
                    RectF(cx - halfW, botHy - halfH, cx + halfW, botHy + halfH),
                    radius,
                    radius,
                    stripPaint,
                )
            }
            for (h in 0 until MAX_FRAMES_PER_STRIP) {
                val frame: Bitmap? = rowList.getOrNull(h)
                // The slot centre is 198 + 378*h source units across and 175 down, half the strip
                // height. That makes the slot span y = 55..295, which is the same 55 used by the
                // pixel scan.
                val centerX = (h * SRC_HOLE_SPACING + SRC_HOLE_MARGIN + SRC_SLOT_W / 2f) * sW
                val centerY = 175f * sW + yOffset
                val slotW = SRC_SLOT_W * sW
                val slotH = SRC_SLOT_H * sW
                val slotL = centerX - slotW / 2f
                val slotT = centerY - slotH / 2f
                if (frame == null) {
                    stripPaint.color = android.graphics.Color.BLACK
                    canvas.drawRect(slotL, slotT, slotL + slotW, slotT + slotH, stripPaint)
                } else {
                    val bmpW = frame.width
                    val bmpH = frame.height
                    Log.d(
                        "ContactSheetRender",
                        "slot[$h] frame=${slotW.toInt()}x${slotH.toInt()} bmp=${bmpW}x${bmpH} yOffset=${yOffset.toInt()}",
                    )
                    // The clip keeps the overflow of the cover-scaled image from painting over the
                    // strip and its holes.
                    canvas.save()
                    canvas.clipRect(slotL, slotT, slotL + slotW, slotT + slotH)

                    // Cover scale: the image fills the slot while preserving its aspect ratio
                    val scale = max(slotW / frame.width.toFloat(), slotH / frame.height.toFloat())

                    // For example, a 4000x3000 image in a 360x240 slot gets scale = max(0.09,
                    // 0.08) = 0.09. That draws it at 360x270, so 15 px is clipped at the top and
                    // at the bottom.
                    val halfDrawW = frame.width * scale / 2f
                    val halfDrawH = frame.height * scale / 2f
                    val dest = RectF(centerX - halfDrawW, centerY - halfDrawH, centerX + halfDrawW, centerY + halfDrawH)

                    // use filtering when scaling down, exact pixels at 1:1
                    stripPaint.isFilterBitmap = scale < 0.999f
                    canvas.drawBitmap(frame, Rect(0, 0, frame.width, frame.height), dest, stripPaint)
                    canvas.restore()
                }
            }
            for (h in 0 until MAX_FRAMES_PER_STRIP) {
                // frameNum is zero-based, and the printed numbers add 1.
                val frameNum = if (h < rowList.size && rowList[h] != null) sequenceStart + h else null
                val frameLeft = (h * SRC_HOLE_SPACING + SRC_HOLE_MARGIN) * sW
                val textColor = activeStyle.holeTextColor.toArgb()
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = textColor
                    // titleTrim is only read by the non-Fujifilm branch.
                    val titleTrim = lensDisplayModel.trim().uppercase()
                    val stockTrim = filmStockDisplayLabel.trim()

                    // Fujifilm edge print: number, brand, frame id and stock on top; number and arrow below
                    if (activeStyle.id == ContactSheetIndexStyle.FUJIFILM.id) {
                        if (frameNum != null) {
                            val number = frameNum + 1
                            val numberText = number.toString()
                            val frameIdText = "${number}A"
                            // The top baseline at 14 units falls inside the 30-unit black pad
                            // above the slot.
                            val topBaseline = 14f * sW + yOffset

                            typeface = fonts.pickFrameTypeface(activeStyle)
                            textSize = activeStyle.frameTextSize * sW
                            canvas.drawText(numberText, 5f * sW + frameLeft, topBaseline, this)

                            typeface = fonts.pickModelTypeface(activeStyle)
                            textSize = activeStyle.modelTextSize * sW
                            canvas.drawText("FUJI", 63f * sW + frameLeft, topBaseline, this)

                            typeface = fonts.pickFrameTypeface(activeStyle)
                            // The frame id is printed 3 points smaller than the number, with a
                            // floor of 1.
                            textSize = max(1f, activeStyle.frameTextSize - 3f) * sW
                            canvas.drawText(frameIdText, 191f * sW + frameLeft, topBaseline, this)

                            typeface = fonts.pickStockTypeface(activeStyle)
                            textSize = activeStyle.stockTextSize * sW
                            canvas.drawText(stockTrim, 279f * sW + frameLeft, topBaseline, this)

                            // Both bottom labels share one baseline, derived from the larger of
                            // their two sizes.
                            val bottomBaseline = bottomLabelBaseline(
                                yOffset,
                                sW,
                                max(activeStyle.edgeNumberTextSize, activeStyle.edgeFrameIdTextSize),
                                this,
                            )
                            typeface = fonts.pickFrameTypeface(activeStyle)
                            textSize = activeStyle.edgeNumberTextSize * sW
                            canvas.drawText(numberText, 1f * sW + frameLeft, bottomBaseline, this)
                            textSize = activeStyle.edgeFrameIdTextSize * sW

                            // Small arrow (shaft and head) in front of the frame id
                            val idX = 214f * sW + frameLeft - 4f * sW
                            // The arrow runs from idX - 30 to idX - 16, leaving a 16-unit gap
                            // before the frame id. Its head starts 2 units before the end of the
                            // shaft, so the two overlap.
                            val arrowLeft = idX - 30f * sW
                            val arrowTop = bottomBaseline - 6f * sW
                            val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                color = textColor
                                style = Paint.Style.FILL
                            }
                            val shaftLen = sW * 8f
                            val shaftH = sW * 3f
                            val shaftRight = arrowLeft + shaftLen
                            canvas.drawRect(arrowLeft, arrowTop, shaftRight, arrowTop + shaftH, arrowPaint)
                            val path = Path()
                            val tipX = shaftRight - sW * 2f
                            path.moveTo(tipX, shaftH / 2f + arrowTop)
                            val headRight = tipX + shaftLen
                            path.lineTo(headRight, arrowTop)
                            path.lineTo(headRight, arrowTop + 11f * sW)
                            path.close()
                            canvas.drawPath(path, arrowPaint)
                            canvas.drawText(frameIdText, idX, bottomBaseline, this)
                        }
                    } else {
                        // Unlike the numbers, this label is drawn for every slot, including empty
                        // ones. Its baseline is 12 units below the strip top.
                        if (titleTrim.isNotEmpty() || stockTrim.isNotEmpty()) {
                            // Model and stock label centered above the frame
                            val baseline = gutter + yOffset
                            val centerX = 180f * sW + frameLeft
                            // Centring is done by hand with measureText, so the alignment must
                            // stay LEFT.
                            textAlign = Paint.Align.LEFT
                            if (titleTrim.isEmpty()) {
                                typeface = fonts.pickStockTypeface(activeStyle)
                                textSize = activeStyle.stockTextSize * sW
                                canvas.drawText(stockTrim, centerX - measureText(stockTrim) / 2f, baseline, this)
                            } else if (stockTrim.isNotEmpty()) {
                                typeface = fonts.pickModelTypeface(activeStyle)
                                val titleSize = activeStyle.modelTextSize * sW
                                textSize = titleSize
                                val titleW = measureText(titleTrim)
                                val spaceW = measureText(" ")
                                // Each run is measured in its own typeface and size, and the paint
                                // is then switched back before each draw. Reordering these setters
                                // would mix the widths of the two fonts.
                                typeface = fonts.pickStockTypeface(activeStyle)
                                val stockSize = activeStyle.stockTextSize * sW
                                textSize = stockSize
                                val startX = centerX - (titleW + spaceW + measureText(stockTrim)) / 2f
                                typeface = fonts.pickModelTypeface(activeStyle)
                                textSize = titleSize
                                canvas.drawText(titleTrim, startX, baseline, this)
                                val spaceX = startX + titleW
                                typeface = fonts.pickModelTypeface(activeStyle)
                                canvas.drawText(" ", spaceX, baseline, this)
                                typeface = fonts.pickStockTypeface(activeStyle)
                                textSize = stockSize
                                canvas.drawText(stockTrim, spaceX + spaceW, baseline, this)
                            } else {
                                typeface = fonts.pickModelTypeface(activeStyle)
                                textSize = activeStyle.modelTextSize * sW
                                canvas.drawText(titleTrim, centerX - measureText(titleTrim) / 2f, baseline, this)
                            }
                        }
                        if (frameNum != null) {
                            textAlign = Paint.Align.LEFT
                            val number = frameNum + 1
                            val numberText = number.toString()
                            typeface = fonts.pickFrameTypeface(activeStyle)
                            textSize = activeStyle.frameTextSize * sW
                            canvas.drawText(numberText, 5f * sW + frameLeft, 14f * sW + yOffset, this)

                            // On this path the id is 1 point below edgeFrameIdTextSize, with a
                            // floor of 1.
                            val idSize = activeStyle.edgeFrameIdTextSize - 1f
                            val bottomBaseline = bottomLabelBaseline(
                                yOffset,
                                sW,
                                max(activeStyle.edgeNumberTextSize, max(1f, idSize)),
                                this,
                            )
                            textSize = activeStyle.edgeNumberTextSize * sW
                            canvas.drawText(numberText, 1f * sW + frameLeft, bottomBaseline, this)
                            textSize = max(1f, idSize) * sW
                            val frameIdText = "${number}A"
                            // The id is right-aligned at 210 source units from the frame's left
                            // edge and lifted 2 units. The arrow below ends at that same right
                            // edge.
                            val idRight = 214f * sW + frameLeft - 4f * sW
                            val idX = idRight - measureText(frameIdText)
                            val lift = 2f * sW
                            canvas.drawText(frameIdText, idX, bottomBaseline - lift, this)

                            // Arrow below the frame id: thin shaft plus triangular head
                            val headLen = 8f * sW
                            val shaftRight = idRight - headLen
                            val shaftBottom = bottomBaseline + headLen
                            val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                color = textColor
                                style = Paint.Style.FILL
                            }
                            val path = Path()
                            // The shaft is 23 units long and 2 tall, with its bottom 8 units under
                            // the baseline. The head adds 8 units, so the tip lands exactly on
                            // idRight.
                            val shaftLeft = shaftRight - sW * 23f
                            path.moveTo(shaftLeft, shaftBottom)
                            path.lineTo(shaftRight, shaftBottom)
                            val shaftTop = shaftBottom - lift
                            path.lineTo(shaftRight, shaftTop)
                            path.lineTo(shaftLeft, shaftTop)
                            path.close()
                            canvas.drawPath(path, arrowPaint)
                            // The same Path is reused for the head, so it must be cleared first.
                            path.reset()
                            val headMidY = shaftBottom - lift / 2f
                            path.moveTo(shaftRight, headMidY)
                            val headRight = shaftRight + headLen
                            val headHalf = sW * 6f / 2f
                            path.lineTo(headRight, headMidY - headHalf)
                            path.lineTo(headRight, headMidY + headHalf)
                            path.close()
                            canvas.drawPath(path, arrowPaint)
                        }
                    }
                }
            }
            // Rows advance by one strip height plus one gutter, which is 362 source units.
            yOffset += stripH + gutter
        }
        canvas.restore()

        // Log the bounding box of non-black content inside every frame slot
        val firstStripTop = innerL + headerH + headerGap
        val slotW = sW * SRC_SLOT_W
        val slotH = sW * SRC_SLOT_H
        val slotTopInset = 55f * sW
        for (r in 0 until rows.size) {
            val rowTop = (stripH + gutter) * r + firstStripTop
            for (k in 0 until MAX_FRAMES_PER_STRIP) {
                val slotLeft = ((k * SRC_HOLE_SPACING + SRC_HOLE_MARGIN) * sW + innerL).toInt()
                val slotTop = (rowTop + slotTopInset).toInt()
                val frameW = slotW.toInt().coerceAtLeast(1)
                val frameH = slotH.toInt().coerceAtLeast(1)
                // Clamp the slot to the bitmap
                val cx = slotLeft.coerceIn(0, bmp.width - 1)
                val cy = slotTop.coerceIn(0, bmp.height - 1)
                // The lower bound of cx + 1 keeps every scan window at least 1 px wide and tall.
                // That way rowBuf is never empty and getPixels stays in range.
                val cxEnd = (slotLeft + frameW).coerceIn(cx + 1, bmp.width)
                val cyEnd = (slotTop + frameH).coerceIn(cy + 1, bmp.height)

                // Minimums start at the far edge and maximums at -1, so a slot with no qualifying
                // pixel yields null below.
                var minX = cxEnd
                var minY = cyEnd
                var maxX = -1
                var maxY = -1
                val rowBuf = IntArray(cxEnd - cx)
                for (yy in cy until cyEnd) {
                    bmp.getPixels(rowBuf, 0, rowBuf.size, cx, yy, rowBuf.size, 1)
                    for (xx in rowBuf.indices) {
                        val c = rowBuf[xx]
                        val alpha = (c ushr 24)
                        // Pixels with alpha up to 8, or with every channel at 10 or below, count
                        // as black film, not content.
                        if (alpha <= 8) continue
                        val rC = (c ushr 16) and 0xFF
                        val gC = (c ushr 8) and 0xFF
                        val bC = c and 0xFF
                        if (rC > 10 || gC > 10 || bC > 10) {
                            val gx = cx + xx
                            if (gx < minX) minX = gx
                            if (gx > maxX) maxX = gx
                            if (yy < minY) minY = yy
                            if (yy > maxY) maxY = yy
                        }
                    }
                }

                // Rect right and bottom are exclusive, hence the + 1.
                val content = if (maxX >= minX && maxY >= minY) Rect(minX, minY, maxX + 1, maxY + 1) else null
                if (content != null) {
                    val contentRatio = content.width().toFloat() / frameW
                    val contentRatioH = content.height().toFloat() / frameH
                    Log.d(
                        "ContactSheetRender",
                        "rendered row=$r slot=$k frame=${frameW}x${frameH} content=${content.width()}x${content.height()} at (${content.left - slotLeft},${content.top - slotTop}) ratio=${String.format("%.2f", contentRatio)}x${String.format("%.2f", contentRatioH)}",
                    )
                }
            }
        }

        Log.i(
            "ContactSheetIndex",
            "legacyRenderDone roll=${roll.id} rows=${rows.size} scale=${String.format("%.3f", sW)} out=${bmp.width}x${bmp.height} exportPass=${decodeScaleFactor > 1.01f}",
        )
        return bmp
    }

    /**
     * Clamps a finite, non-negative [value] to the index range `0..count - 1`;
     * returns null for null, non-finite or negative values or a non-positive [count].
     */
    fun clampToIndexRange(value: Double?, count: Int): Double? {
        if (value != null) {
            // NaN fails the <= test and infinities exceed MAX_VALUE, so both are rejected here. A
            // value of -0.0 passes, because it is not < 0.0, and maxOf turns it into 0.0. For
            // example, value 7.5 with count 5 returns 4.0.
            if (Math.abs(value) <= Double.MAX_VALUE && !(value < 0.0) && count > 0) {
                return minOf(maxOf(0.0, value), maxOf(0.0, count - 1.0))
            }
        }
        return null
    }

}
