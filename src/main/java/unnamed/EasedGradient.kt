/*
 * Holds a gradient between two offsets whose intensity follows an easing curve. It provides
 * value-based equals, hashCode and toString over its five properties.
 */
package unnamed

import androidx.compose.animation.core.Easing
import androidx.compose.ui.geometry.Offset

class EasedGradient(
    val easing: Easing,
    val start: Offset,
    val startIntensity: Float,
    val end: Offset,
    val endIntensity: Float
) : GradientSpec {
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EasedGradient) return false
        
        // Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0.
        return this.easing == other.easing &&
               this.start == other.start &&
               this.startIntensity.compareTo(other.startIntensity) == 0 &&
               this.end == other.end &&
               this.endIntensity.compareTo(other.endIntensity) == 0
    }

    override fun hashCode(): Int {
        var result = easing.hashCode() * 31
        result = HashUtils.combineFloat(this.startIntensity, (this.start.hashCode() + result) * 31, 31)
        result = HashUtils.combineFloat(this.endIntensity, (this.end.hashCode() + result) * 31, 31)
        // Adds the fixed hash of false, the same constant that toString reports as
        // preferPerformance.
        return false.hashCode() + result
    }

    override fun toString(): String {
        return "LinearGradient(easing=" + easing + 
               ", start=" + this.start.toString() + 
               ", startIntensity=" + this.startIntensity + 
               ", end=" + this.end.toString() + 
               ", endIntensity=" + this.endIntensity + 
               ", preferPerformance=false)"
    }
}
