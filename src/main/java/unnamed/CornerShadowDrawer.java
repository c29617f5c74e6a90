/*
 * Draws the shadow for one rounded corner as a radial-gradient arc, using the oval and angles held
 * in an ArcPath. Colors and stop positions are written into static arrays on DrawParams, so each
 * call overwrites values shared with any other user of those arrays. The gradient is a circle, and
 * the later y-scale by height/width stretches it to fit the oval.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public final class CornerShadowDrawer extends CanvasMatrixPainter {
    public final ArcPath shadowState;

    public CornerShadowDrawer(ArcPath cornerShadowState) {
        this.shadowState = cornerShadowState;
    }

    @Override // unnamed.CanvasMatrixPainter
    public final void draw(Matrix matrix, DrawParams drawParams, int i, Canvas canvas) {
        RectF rectF = ArcPath.scratchRect;
        ArcPath arcPath = this.shadowState;
        float f = arcPath.startAngle;
        float f2 = arcPath.sweepAngle;
        RectF rectF2 = new RectF(arcPath.left, arcPath.top, arcPath.right, arcPath.bottom);
        Paint paint = drawParams.cornerPaint;
        // A negative sweep marks an inner (concave) corner. It reverses the colors and skips the
        // inset and the clip.
        boolean z2 = f2 < 0.0f;
        Path path = drawParams.shadowPath;
        int[] iArr = DrawParams.cornerColors;
        if (z2) {
            iArr[0] = 0;
            iArr[1] = drawParams.endColor;
            iArr[2] = drawParams.middleColor;
            iArr[3] = drawParams.startColor;
        } else {
            // The wedge path from the oval's center along the arc is built before the inset, so it
            // marks the shape itself, and the shadow is later kept out of it.
            path.rewind();
            path.moveTo(rectF2.centerX(), rectF2.centerY());
            path.arcTo(rectF2, f, f2);
            path.close();
            // A negative inset grows the oval by i on each side, so the shadow extends i beyond
            // the shape's edge.
            float f3 = -i;
            rectF2.inset(f3, f3);
            iArr[0] = 0;
            iArr[1] = drawParams.startColor;
            iArr[2] = drawParams.middleColor;
            iArr[3] = drawParams.endColor;
        }
        float width = rectF2.width() / 2.0f;
        // RadialGradient rejects a radius of zero or less, so an empty or inverted oval draws
        // nothing.
        if (width <= 0.0f) {
            return;
        }
        // This puts the first inner stop where the shadow band begins. For example, a 20-wide oval
        // grown by i=10 becomes 40 wide with radius 20, giving stops 0.5 and 0.75.
        float f4 = 1.0f - (i / width);
        DrawParams.cornerPositions[1] = f4;
        DrawParams.cornerPositions[2] = (((1.0f - f4) / 2.0f) + f4);
        paint.setShader(new RadialGradient(rectF2.centerX(), rectF2.centerY(), width, iArr, DrawParams.cornerPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        // The scale comes after the matrix, in the matrix's space, so the circular gradient
        // becomes elliptical on non-square ovals.
        canvas.scale(1.0f, rectF2.height() / rectF2.width());
        // For outer corners, clipping out the wedge keeps the gradient off the shape's interior.
        if (!z2) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, drawParams.transparentPaint);
        }
        canvas.drawArc(rectF2, f, f2, true, paint);
        canvas.restore();
    }
}
