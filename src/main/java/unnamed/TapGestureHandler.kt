/*
 * Sets up tap detection on a pointer input scope: double taps go to a DoubleTapZoomHandler built
 * from the zoom, offset, selection, drag and press states and the cell geometry held here, and
 * single taps go to an ActionDispatcher of kind 9.
 */
package unnamed

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

class TapGestureHandler(
	private val zoomState: State<Float>,
	private val offsetState: State<Offset>,
	private val selectedState: State<Boolean>,
	private val pressHandler: CoroutineScope,
	private val dragStartState: MutableState<Offset?>,
	private val tapSlop: Float,
	private val cellWidth: Float,
	private val cellHeight: Float,
	private val spacing: Float,
	private val pressedScale: MutableFloatState,
	private val pressedState: MutableState<Offset>,
	private val lastTapState: MutableState<Boolean>
) : PointerInputEventHandler {
	override suspend fun PointerInputScope.invoke() {
		// detectTapGestures suspends and handles gestures until the pointer input scope is
		// cancelled; each run of invoke builds a fresh DoubleTapZoomHandler.
		detectTapGestures(
			onDoubleTap = DoubleTapZoomHandler(
				zoomState,
				offsetState,
				selectedState,
				pressHandler,
				dragStartState,
				tapSlop,
				cellWidth,
				cellHeight,
				spacing,
				pressedScale,
				pressedState,
				lastTapState
			),
			onTap = { ActionDispatcher(kind = 9).invoke(it) }
		)
	}
}
