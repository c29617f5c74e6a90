/*
 * Shared constant state for a shape drawable: the shape model plus fill, stroke, tint, padding,
 * scale, alpha, elevation and shadow settings. One constructor starts from defaults around a given
 * shape model, and the other copies an existing state so a new drawable can start from the same
 * settings. newDrawable creates a ShapeStateDrawable over this state with its path and stroke
 * flags set.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ShapeDrawableState extends Drawable.ConstantState {
    public ColorStateList fillColor;
    public ColorStateList strokeColor;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public Rect padding;
    public float scale;
    public float interpolation;
    public int alpha;
    public float elevation;
    public float translationZ;
    public byte shadowMode;
    public int shadowOffset;
    public int shadowRotation;
    public Paint.Style paintStyle;
    public ShapeModel shapeModel;
    public OverlayProvider overlayProvider;
    public ShapeFilter filter;
    public float strokeWidth;

    /**
     * Defaults are SRC_IN tint mode, full opacity 255, scale and interpolation 1, no elevation or
     * shadow, and fill-and-stroke painting; the overlay provider and stroke width keep the Java
     * defaults of null and 0.
     */
    public ShapeDrawableState(ShapeModel shapeModel) {
        this.fillColor = null;
        this.strokeColor = null;
        this.tintList = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scale = 1.0f;
        this.interpolation = 1.0f;
        this.alpha = 255;
        this.elevation = 0.0f;
        this.translationZ = 0.0f;
        this.shadowMode = 0;
        this.shadowOffset = 0;
        this.shadowRotation = 0;
        this.paintStyle = Paint.Style.FILL_AND_STROKE;
        this.shapeModel = shapeModel;
        this.filter = null;
    }

    public ShapeDrawableState(ShapeDrawableState state) {
        this.fillColor = null;
        this.strokeColor = null;
        this.tintList = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scale = 1.0f;
        this.interpolation = 1.0f;
        this.alpha = 255;
        this.elevation = 0.0f;
        this.translationZ = 0.0f;
        this.shadowMode = 0;
        this.shadowOffset = 0;
        this.shadowRotation = 0;
        this.paintStyle = Paint.Style.FILL_AND_STROKE;
        // Values are assigned directly, so the colour lists, shape model, overlay provider and
        // filter are the same objects the source state holds.
        this.shapeModel = state.shapeModel;
        this.overlayProvider = state.overlayProvider;
        this.filter = state.filter;
        this.strokeWidth = state.strokeWidth;
        this.fillColor = state.fillColor;
        this.strokeColor = state.strokeColor;
        this.tintMode = state.tintMode;
        this.tintList = state.tintList;
        this.alpha = state.alpha;
        this.scale = state.scale;
        this.shadowRotation = state.shadowRotation;
        this.shadowMode = state.shadowMode;
        this.interpolation = state.interpolation;
        this.elevation = state.elevation;
        this.translationZ = state.translationZ;
        this.shadowOffset = state.shadowOffset;
        this.paintStyle = state.paintStyle;
        // Padding is the only field given its own copy, so changing the new state's Rect leaves
        // the source's padding untouched.
        if (state.padding != null) {
            this.padding = new Rect(state.padding);
        }
    }

    @Override
    public final int getChangingConfigurations() {
        // Reports no configuration changes that this state depends on.
        return 0;
    }

    @Override
    public Drawable newDrawable() {
        ShapeStateDrawable drawable = new ShapeStateDrawable(this);
        // Marks both path and stroke as needing work on the new drawable.
        drawable.pathDirty = true;
        drawable.strokeDirty = true;
        return drawable;
    }
}
