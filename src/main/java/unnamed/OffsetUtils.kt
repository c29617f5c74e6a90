package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Reads the preview translation through CardMotionUtils, where the offset helpers live. */
object OffsetUtils {
    fun readOffset(state: MutableState<Offset>): Offset = CardMotionUtils.readOffset(state)
}
