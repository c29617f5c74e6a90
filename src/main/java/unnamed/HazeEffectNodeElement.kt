/*
 * Compose modifier element that builds a HazeEffectNode from a state, style and block, and on
 * later recompositions copies new values into the existing node instead of creating one. Equality
 * over all three fields decides whether the node needs updating.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

private class HazeEffectNodeElement(
    private val state: BooleanStateHolder?,
    private val style: HazeStyle,
    private val block: Function1<*, Unit>?,
) : ModifierNodeElement<HazeEffectNode>() {
    override fun create(): HazeEffectNode = HazeEffectNode(
        state = state,
        style = style,
        block = block,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HazeEffectNodeElement) return false

        if (state != other.state) return false
        if (style != other.style) return false
        if (block != other.block) return false

        return true
    }

    /**
     * Must stay consistent with equals; a null state or block contributes 0.
     */
    override fun hashCode(): Int {
        var result = state?.hashCode() ?: 0
        result = 31 * result + style.hashCode()
        result = 31 * result + (block?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "HazeEffectNodeElement(state=$state, style=$style, block=$block)"

    override fun update(node: HazeEffectNode) {
        node.state = state

        // The callback runs before the field is replaced, so the node sees both old and new style;
        // equal styles skip it.
        val styleChanged = node.style != style
        if (styleChanged) {
            node.onStyleChanged(oldStyle = node.style, newStyle = style)
            node.style = style
        }

        node.block = block

        // Called on every update, since state or block may differ even when style did not.
        node.onObservedReadsChanged()
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "HazeEffect"
    }
}
