/*
 * Writes one info log line that describes the current preview zoom state, read from the Compose
 * state holders at call time.
 */
package unnamed

import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class PreviewZoomLogger(
    val drawAlignTop: Boolean,
    val isLong: Boolean,
    val zoomState: MutableState<Boolean>,
    val scaleState: MutableFloatState,
    val offsetState: MutableState<Offset>
) {
    fun log() {
        SharedUtils.lastLogTime = 0L
        // Scale is formatted to three decimals and offset coordinates are truncated, so an offset
        // of (12.7, -3.2) logs as (12,-3). The verticalScroll and scroll parts are fixed text.
        Log.i(
            "ContactSheetIndex",
            "previewZoomMode zoomActive=" + zoomState.value +
                " scale=" + "%.3f".format(scaleState.floatValue) +
                " offset=(" + readOffset(offsetState).x.toInt() + "," +
                offsetState.value.y.toInt() + ")" +
                " verticalScroll=false drawAlignTop=" + drawAlignTop + " scroll=0/0" +
                " isLong=" + isLong
        )
    }
}

private fun readOffset(state: MutableState<Offset>): Offset = state.value
