/*
 * Appends an arc, bounded by the fixed edges and swept by the mutable start and sweep angles, to a
 * path in the space that the given matrix maps from.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcPath extends MatrixPathTransform {

    public static final RectF scratchRect = new RectF();
    public final float bottom;
    public final float left;
    public final float right;
    public final float top;
    public float startAngle;
    public float sweepAngle;

    public ArcPath(float left, float top, float right, float bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void transform(Matrix matrix, Path path) {
        Matrix inverse = this.matrix;
        // The path is taken back through the inverse, gets the arc, then goes forward through
        // matrix again.
        matrix.invert(inverse);
        path.transform(inverse);
        float right = this.right;
        float bottom = this.bottom;
        RectF rectF = ArcPath.scratchRect;
        rectF.set(this.left, this.top, right, bottom);
        // With forceMoveTo false the arc joins the path's current point with a line.
        path.arcTo(rectF, this.startAngle, this.sweepAngle, false);
        path.transform(matrix);
    }
}
