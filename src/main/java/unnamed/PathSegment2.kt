/*
 * Photo path segment whose equals and hashCode compare the points array by content, where a data
 * class default would compare array identity.
 */
package unnamed

import android.graphics.PointF

data class PathSegment2(val type: PathVerb, val points: Array<PointF>, val weight: Float) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PathSegment2

        return type == other.type && points.contentEquals(other.points) && weight == other.weight
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + points.contentHashCode()
        result = 31 * result + weight.hashCode()
        return result
    }
}
