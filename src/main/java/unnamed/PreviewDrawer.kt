/*
 * Works as a Compose draw lambda that reads the zoom and translation states on every draw, so
 * changing them redraws without building a new drawer. With debug logging on, it first repeats the
 * fit calculation of the drawing path and writes a throttled summary whose last payload and time
 * are shared across instances through SharedUtils. Drawing clears the canvas to white and maps the
 * bitmap with one Matrix that fits it first and zooms second.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draws a single preview bitmap with an Android Canvas and Matrix. The bitmap is fitted
 * to the [scale] width, centered horizontally, and then zoomed and translated by the
 * current zoom and translation states.
 */
internal class PreviewDrawer(
    private val alignTop: Boolean,
    private val debugLogEnabled: Boolean,
    private val bitmap: Bitmap,
    private val scale: Float,
    baseHeight: Float,
    private val zoomState: MutableFloatState,
    private val translationState: MutableState<Offset>
) : (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        if (debugLogEnabled) {
            val bmpW = bitmap.width
            val bmpH = bitmap.height
            val logViewW = scope.size.width.toInt()
            val logViewH = scope.size.height.toInt()
            val logZoom = zoomState.floatValue
            val logTrans = translationState.value

            // The fit is only computed for a non-empty bitmap and a positive view height;
            // otherwise nothing is logged.
            val logBase = if (bmpW > 0 && bmpH > 0 && scope.size.height > 0f) {
                val logW = scale.coerceAtLeast(1f)
                // Example: scale 1080 and a 2000x3000 bitmap give logW 1080 and logH 1080 / 2000 *
                // 3000 = 1620.
                val logH = logW / bmpW * bmpH
                val saz = logZoom.coerceAtLeast(1f)
                // effectiveScale is the zoom, floored at 1, times the fitted height; zoom 2 on the
                // 1620 example gives 3240, logged as scaledH.
                ImageFit(
                    drawWidthFit = logW,
                    drawHeightFit = logH,
                    drawYOffset = if (alignTop) 0f else (scope.size.height - logH) / 2f,
                    effectiveScale = saz * logH
                )
            } else {
                null
            }

            if (logBase != null) {
                val payload = "$logViewW" + "x" + "$logViewH" + "|" + "${logBase.drawHeightFit.toInt()}" + "|" + "${logBase.drawYOffset.toInt()}" + "|" + alignTop + "|" + "%.2f".format(logZoom) + "|" + "${logTrans.x.toInt()}" + "|" + "${logTrans.y.toInt()}"
                // Log only when the layout changed, at most once every 200 ms
                if (payload != SharedUtils.cachedValue) {
                    val nowj = SystemClock.elapsedRealtime()
                    if (nowj - SharedUtils.lastTick >= 200L) {
                        SharedUtils.lastTick = nowj
                        // cachedValue changes only when a line is written, so a change held back
                        // by the throttle is still logged on a later frame if it persists.
                        SharedUtils.cachedValue = payload
                        val scaleStr = "%.3f".format(logZoom)
                        val scaledH = logBase.effectiveScale
                        // With scaledH 3240 in a 2000 px tall view, scaledOverflowY is 1240.
                        val scaledOverflowY = (scaledH - logViewH).toInt()
                        Log.i("ContactSheetIndex", "previewDrawMatrix view=" + logViewW + "x" + logViewH + " base=" + logBase.drawWidthFit.toInt() + "x" + logBase.drawHeightFit.toInt() + " homeTop=" + logBase.drawYOffset.toInt() + " alignTop=" + alignTop + " scale=" + scaleStr + " trans=(" + logTrans.x.toInt() + "," + logTrans.y.toInt() + ") scaledH=" + scaledH.toInt() + " scaledOverflowY=" + scaledOverflowY + " isLong=true")
                    }
                }
            }
        }

        val paint = BitmapPaints.paint
        val bmpW = bitmap.width
        val bmpH = bitmap.height
        val viewW = scope.size.width.toInt()
        val viewH = scope.size.height.toInt()
        val zoomVal = zoomState.floatValue
        val transX = translationState.value.x
        val transY = translationState.value.y

        scope.drawContext.canvas.nativeCanvas.apply {
            // A zero-size view skips everything, including the white fill.
            if (viewW > 0 && viewH > 0) {
                drawColor(android.graphics.Color.WHITE)

                val m = Matrix()
                // For an empty bitmap the matrix stays identity.
                if (bmpW > 0 && bmpH > 0 && viewW > 0 && viewH > 0) {
                    val targetW = scale.coerceAtLeast(1f)
                    val targetH = targetW / bmpW * bmpH
                    val fitStartX = (viewW - targetW) / 2f
                    // Example: a 1200x2000 view with a 1080x1620 target gives fitStartX 60 and,
                    // unless alignTop, fitStartY 190.
                    val fitStartY = if (alignTop) 0f else (viewH - targetH) / 2f
                    // FILL maps the source rect exactly onto the target; because targetH keeps the
                    // bitmap's aspect ratio, the image is not distorted.
                    m.setRectToRect(
                        RectF(0f, 0f, bmpW.toFloat(), bmpH.toFloat()),
                        RectF(fitStartX, fitStartY, fitStartX + targetW, fitStartY + targetH),
                        Matrix.ScaleToFit.FILL
                    )

                    val pivotX = viewW / 2f
                    // With alignTop the pivot is the top centre, so zooming grows the image
                    // downward from the top edge instead of around the middle.
                    val pivotY = if (alignTop) 0f else viewH / 2f
                    if (zoomVal != 1f || transX != 0f || transY != 0f) {
                        // Post-operations act in view coordinates after the fit: scale first, then
                        // translate, so the translation is in screen pixels and is not multiplied
                        // by the zoom.
                        m.postScale(zoomVal, zoomVal, pivotX, pivotY)
                        m.postTranslate(transX, transY)
                    }
                }

                drawBitmap(bitmap, m, paint)
            }
        }
    }
}
