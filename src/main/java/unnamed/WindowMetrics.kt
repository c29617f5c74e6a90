/*
 * Pairs window bounds with a density as a value object. Equality and hashCode both use the two
 * fields, and the Rect constructor wraps the rect in a WindowRect first.
 */
package unnamed

import android.graphics.Rect

/**
 * A class responsible for providing size and density data of the corresponding window.
 */
public class WindowMetrics(
    @JvmField
    public val bounds: WindowRect,
    @JvmField
    public val density: Float,
) {

    public constructor(
        rect: Rect,
        density: Float,
    ) : this(WindowRect(rect), density)

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WindowMetrics) return false
        if (bounds != other.bounds) return false
        if (density != other.density) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = bounds.hashCode()
        // Combines the two hashes as 31 times the bounds hash plus the density hash.
        result = 31 * result + density.hashCode()
        return result
    }

    public override fun toString(): String {
        return "WindowMetrics(_bounds=$bounds, density=$density)"
    }
}
