/*
 * Base for painters whose draw receives a canvas matrix, a ShadowRenderer, an int and a target
 * Canvas; subclasses see one static identity Matrix and each own a localMatrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.material.shadow.ShadowRenderer;

public abstract class CanvasMatrixPainter {
    public static final Matrix identityMatrix = new Matrix();
    public final Matrix localMatrix = new Matrix();

    public abstract void draw(Matrix canvasMatrix, ShadowRenderer drawParams, int tint, Canvas targetCanvas);
}
