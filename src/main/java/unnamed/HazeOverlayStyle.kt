package unnamed

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import dev.chrisbanes.haze.HazeEffectScope

/** Tints a haze effect with the animated colour (kind 8: the top bar behind the scanner picker). */
class HazeOverlayStyle(private val color: State<Color>, private val kind: Int) : (HazeEffectScope) -> Unit {
    override fun invoke(scope: HazeEffectScope) {
        scope.backgroundColor = color.value
    }
}
