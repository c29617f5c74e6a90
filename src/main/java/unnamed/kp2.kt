/*
 * Walks an android.graphics.Path one segment at a time, using lp2 on API 34 and above and
 * PathIteratorPreApi34Impl below. Each next() has the backend write into its own float buffer d_3
 * and return a verb, then copies that verb's coordinates into new PointF objects inside an rp2
 * with a conic weight. Done and Close return the fixed sp2 values instead of building a segment.
 */
package unnamed

import android.graphics.Path
import android.graphics.PointF
import android.os.Build
import androidx.graphics.path.PathIteratorPreApi34Impl

class kp2(path: Path, conicEvaluation: Int, tolerance: Float) : Iterator<rp2> {

    /**
     * The backend is picked once at construction, so every later hasNext and next call goes to the
     * same implementation.
     */
    val a: np2 = if (Build.VERSION.SDK_INT >= 34) {
        lp2(path, conicEvaluation, tolerance)
    } else {
        PathIteratorPreApi34Impl(path, conicEvaluation, tolerance)
    }

    override operator fun hasNext(): Boolean = a.b()

    override operator fun next(): rp2 {
        // The buffer belongs to the backend and is passed back at offset 0; points are copied into
        // PointF right away because the next call writes over the same array.
        val points = a.d_3
        val pathVerb = a.c(points, 0)
        when (pathVerb) {
            qp2.Done -> {
                return sp2.a
            }
            qp2.Close -> {
                return sp2.b
            }
            else -> {
                // A conic's weight follows its three points in the buffer
                val conicWeight = when (pathVerb) {
                    qp2.Conic -> points[6]
                    else -> 0f
                }
                val pathPoints: Array<PointF> = when (pathVerb) {
                    qp2.Move -> {
                        arrayOf(
                            PointF(points[0], points[1]),
                        )
                    }
                    qp2.Line -> {
                        arrayOf(
                            PointF(points[0], points[1]),
                            PointF(points[2], points[3]),
                        )
                    }
                    qp2.Quadratic,
                    qp2.Conic -> {
                        arrayOf(
                            PointF(points[0], points[1]),
                            PointF(points[2], points[3]),
                            PointF(points[4], points[5]),
                        )
                    }
                    qp2.Cubic -> {
                        arrayOf(
                            PointF(points[0], points[1]),
                            PointF(points[2], points[3]),
                            PointF(points[4], points[5]),
                            PointF(points[6], points[7]),
                        )
                    }
                    else -> {
                        // Any other verb yields a segment with no points and a weight of 0.
                        emptyArray()
                    }
                }
                return rp2(pathVerb, pathPoints, conicWeight)
            }
        }
    }
}
