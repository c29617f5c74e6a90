package unnamed

import androidx.compose.runtime.MutableIntState

/** A hosted view whose header [content] reports its height; [onHeightSet] gets each height the view settles on. */
interface ResizableHeightView {
    val content: HeaderContainer
    var onHeightSet: (Int) -> Unit
}

/** Keeps the header height of [view] in [state] (kind 19). */
class HandleStateListener(private val view: ResizableHeightView, private val state: MutableIntState, private val kind: Byte) : (Int) -> Unit {
    override fun invoke(height: Int) {
        state.intValue = height
    }
}

/** Writes each height it gets into [state] (kind 4). */
class IntStateUpdater(private val state: MutableIntState, private val kind: Byte) : (Int) -> Unit {
    override fun invoke(height: Int) {
        state.intValue = height
    }
}
