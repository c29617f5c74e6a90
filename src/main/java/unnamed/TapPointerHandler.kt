package unnamed

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pinch zoom for the contact-sheet preview. The zoom lives in [zoomState] (floored at 1, capped at
 * [MAX_ZOOM]) and the translation in [translationState]; the translation is clamped so the zoomed
 * bitmap never leaves the viewport. [zoomActiveState] is true while the preview is zoomed in.
 * [panState] is cleared once a pinch starts so a pending pan does not fight the zoom.
 */
class TapPointerHandler(
    private val currentZoom: State<Float>,
    private val currentTranslation: State<Offset>,
    private val drawWidth: Float,
    private val drawHeight: Float,
    private val viewportWidth: Float,
    private val isOverflowing: State<Boolean>,
    private val viewportHeight: Float,
    private val isLongSheet: State<Boolean>,
    private val isZoomActive: State<Boolean>,
    private val panState: MutableState<Offset?>,
    private val zoomState: MutableFloatState,
    private val translationState: MutableState<Offset>,
    private val zoomActiveState: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures(panZoomLock = true) { _, pan, zoom, _ ->
            // A one-finger drag on an unzoomed long sheet is left to the drag handler.
            if (zoom == 1f && !isZoomActive.value) return@detectTransformGestures
            panState.value = null
            val newZoom = (currentZoom.value * zoom).coerceIn(1f, MAX_ZOOM)
            val scaledW = drawWidth * newZoom
            val scaledH = drawHeight * newZoom
            val maxX = ((scaledW - viewportWidth) / 2f).coerceAtLeast(0f)
            val maxY = if (isOverflowing.value || isLongSheet.value) {
                (scaledH - viewportHeight).coerceAtLeast(0f)
            } else {
                ((scaledH - viewportHeight) / 2f).coerceAtLeast(0f)
            }
            val moved = currentTranslation.value + pan
            val minY = if (isOverflowing.value || isLongSheet.value) -maxY else -maxY
            val maxYBound = if (isOverflowing.value || isLongSheet.value) 0f else maxY
            zoomState.floatValue = newZoom
            translationState.value = Offset(moved.x.coerceIn(-maxX, maxX), moved.y.coerceIn(minY, maxYBound))
            zoomActiveState.value = newZoom > 1f
        }
    }

    private companion object {
        const val MAX_ZOOM = 4f
    }
}
