/*
 * ImageView that shows its drawable centred and fitted inside the view through an image matrix,
 * and applies rotation by rotating the whole view. updateImageMatrix recomputes the fit, and
 * resetZoom and a null setTransform call it directly. setImageDrawable posts a TaggedViewTask for
 * this view. pendingRotation holds the angle that both setPendingRotation and each refit apply.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RotatableImageView extends android.widget.ImageView {
    public ValueAnimator animator;
    public final Matrix matrix = new Matrix();
    public Float pendingRotation;

    public RotatableImageView(Context context) {
        super(context);
    }

    // Fits the drawable centred in the view; the rotation itself is applied to the view.
    public final void updateImageMatrix() {
        Drawable drawable = getDrawable();
        // A missing drawable, or a view or intrinsic size that is not positive, leaves the matrix
        // unchanged; drawables with no intrinsic size report -1.
        if (drawable == null) {
            return;
        }
        float viewWidth = getWidth();
        if (!(viewWidth > 0.0F)) {
            return;
        }
        float viewHeight = getHeight();
        if (!(viewHeight > 0.0F)) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        if (!(drawableWidth > 0.0F)) {
            return;
        }
        float drawableHeight = drawable.getIntrinsicHeight();
        if (!(drawableHeight > 0.0F)) {
            return;
        }
        Float rotation = this.pendingRotation;
        setRotation(rotation != null ? rotation.floatValue() : 0.0F);
        float left = -drawableWidth / 2.0F;
        float top = -drawableHeight / 2.0F;
        RectF bounds = new RectF(left, top, drawableWidth / 2.0F, drawableHeight / 2.0F);
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(0.0F);
        // Mapping the centred bounds through the rotation matrix gives the box the drawable
        // occupies; with a rotation of 0 this equals the drawable size.
        rotationMatrix.mapRect(bounds);
        float rotatedWidth = bounds.width();
        if (!(rotatedWidth > 0.0F)) {
            rotatedWidth = drawableWidth;
        }
        float rotatedHeight = bounds.height();
        if (!(rotatedHeight > 0.0F)) {
            rotatedHeight = drawableHeight;
        }
        // Uniform fit scale: a 200x100 drawable in a 400x400 view gives min(2, 4) = 2, so it is
        // drawn at 400x200.
        float scale = Math.min(viewWidth / rotatedWidth, viewHeight / rotatedHeight);
        Matrix imageMatrix = this.matrix;
        imageMatrix.reset();
        // Order matters: first move the drawable centre to the origin, then rotate and scale about
        // it, and last move it to the view centre.
        imageMatrix.postTranslate(left, top);
        imageMatrix.postRotate(0.0F);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(viewWidth / 2.0F, viewHeight / 2.0F);
        super.setImageMatrix(imageMatrix);
    }

    public final void setPendingRotation(Float rotation) {
        this.pendingRotation = rotation;
        setRotation(rotation != null ? rotation.floatValue() : 0.0F);
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        post(new TaggedViewTask((byte) 21, this));
    }

    // A null transform drops any zoom matrix and goes back to the centred fit.
    public final void setTransform(Matrix transform) {
        if (transform == null) {
            updateImageMatrix();
        } else {
            setImageMatrix(transform);
        }
    }

    // Undoes a pinch or pan: no view scale or offset, the drawable fitted again.
    public final void resetZoom() {
        setScaleX(1.0F);
        setScaleY(1.0F);
        setTranslationX(0.0F);
        setTranslationY(0.0F);
        updateImageMatrix();
    }
}
