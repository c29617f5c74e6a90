/*
 * Immutable blur style with hand-written value equality: two styles match only when all five
 * fields match. hashCode combines the same fields with the usual multiply-by-31 chain, so equal
 * styles hash alike. Unspecified is one shared instance built from unspecified markers.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

public class HazeStyle(
    public val backgroundColor: Color,
    public val tints: List<Any?>,
    public val blurRadius: Dp,
    public val noiseFactor: Float,
    public val fallbackTint: LayerItem,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is HazeStyle) return false

        if (backgroundColor != other.backgroundColor) return false

        if (tints != other.tints) return false

        if (blurRadius != other.blurRadius) return false

        // Uses compareTo rather than == so that NaN equals NaN here, which matches Float.hashCode
        // giving every NaN the same hash.
        if (noiseFactor.compareTo(other.noiseFactor) != 0) return false

        if (fallbackTint != other.fallbackTint) return false

        return true
    }

    override fun hashCode(): Int {
        var result = backgroundColor.hashCode()
        result = 31 * result + tints.hashCode()
        result = 31 * result + blurRadius.hashCode()
        result = 31 * result + noiseFactor.hashCode()
        result = 31 * result + fallbackTint.hashCode()
        return result
    }

    public override fun toString(): String =
        "HazeStyle(backgroundColor=$backgroundColor, tints=$tints, blurRadius=$blurRadius, noiseFactor=$noiseFactor, fallbackTint=$fallbackTint)"

    public companion object {
        /**
         * Every field is an unspecified marker, and noise is -1f, so comparing a style with this
         * instance tells whether it was left unset.
         */
        public val Unspecified: HazeStyle = HazeStyle(
            backgroundColor = Color.Unspecified,
            tints = emptyList(),
            blurRadius = Dp.Unspecified,
            noiseFactor = -1f,
            fallbackTint = LayerItem.Unspecified,
        )
    }
}
