package unnamed

import androidx.compose.ui.node.invalidateDraw
import kotlin.jvm.internal.FunctionAdapter

/**
 * Function adapter whose identity is a bound reference to
 * [androidx.compose.ui.node.invalidateDraw] on [owner]; two adapters are equal
 * when their references are.
 */
internal class InvalidateDrawAdapter(
    private val owner: HazeEffectNode,
) : FunctionAdapter {
    /**
     * Each call builds a new bound reference. References to the same function on the same receiver
     * compare equal, so equals and hashCode stay stable.
     */
    override fun getFunctionDelegate(): Function<*> = owner::invalidateDraw

    override fun equals(other: Any?): Boolean {
        return other is InvalidateDrawAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
