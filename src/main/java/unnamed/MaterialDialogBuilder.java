/*
 * Alert dialog builder with Material styling. The constructor resolves the dialog theme and reads
 * the background insets, the fill color and, on API 28 and above, the platform dialog corner
 * radius, storing them in a background drawable and an insets rect. create applies these to the
 * window of the built dialog, adding elevation and a touch listener that knows the insets. The
 * setter overrides go through the base builder and return this builder so calls can be chained.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selrotec.R;

public final class MaterialDialogBuilder extends AlertDialogBuilderBase {

    /**
     * Insets as absolute left, top, right and bottom values, already mirrored for right-to-left
     * layouts.
     */
    public final Rect backgroundInsets;

    /**
     * Background shape and fill, set up once here and given the window elevation in create.
     */
    public final MaterialBackgroundDrawable materialBackground;

    public MaterialDialogBuilder(Context context, int i) {
        // The wrapped context and the theme id are both computed in static helpers, because super
        // must run first and the base builder needs them.
        super(buildBaseContext(context), resolveThemeId(context, i));
        Context context2 = getContext();
        Resources.Theme theme = context2.getTheme();
        int[] emptyAttrs = new int[0];
        MspHelper.checkMaterialTheme(context2, null, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        int[] iArr = MaterialAlertDialogAttrs.attrs;
        MspHelper.checkTextAppearance(context2, null, iArr, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents, emptyAttrs);
        // In the attrs array, index 0 is bottom, 1 is end, 2 is start and 3 is top; each falls
        // back to a Material dimension resource when unset.
        TypedArray obtainStyledAttributes = context2.obtainStyledAttributes(null, iArr, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(2, context2.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_start));
        int dimensionPixelSize2 = obtainStyledAttributes.getDimensionPixelSize(3, context2.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_top));
        int dimensionPixelSize3 = obtainStyledAttributes.getDimensionPixelSize(1, context2.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_end));
        int dimensionPixelSize4 = obtainStyledAttributes.getDimensionPixelSize(0, context2.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_bottom));
        // Recycled before the second obtainStyledAttributes call, so the two typed arrays are
        // never held at the same time.
        obtainStyledAttributes.recycle();
        // Layout direction 1 means right-to-left, and then start and end swap sides. For example,
        // start 24 and end 16 under RTL give left 16 and right 24.
        boolean z = context2.getResources().getConfiguration().getLayoutDirection() == 1;
        this.backgroundInsets = new Rect(z ? dimensionPixelSize3 : dimensionPixelSize, dimensionPixelSize2, z ? dimensionPixelSize : dimensionPixelSize3, dimensionPixelSize4);
        int resolveColorAttr = BundleFactory.resolveColorAttr(context2, R.attr.colorSurface, MaterialDialogBuilder.class.getCanonicalName());
        TypedArray obtainStyledAttributes2 = context2.obtainStyledAttributes(null, iArr, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        // Index 4 supplies the background color, falling back to the theme's colorSurface.
        int color = obtainStyledAttributes2.getColor(4, resolveColorAttr);
        obtainStyledAttributes2.recycle();
        MaterialBackgroundDrawable materialBackgroundDrawable = new MaterialBackgroundDrawable(context2, null, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        materialBackgroundDrawable.initializeElevationOverlay(context2);
        materialBackgroundDrawable.setFillColor(ColorStateList.valueOf(color));
        // The platform dialogCornerRadius attribute is only read on API 28 and above.
        if (Build.VERSION.SDK_INT >= 28) {
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, typedValue, true);
            float dimension = typedValue.getDimension(getContext().getResources().getDisplayMetrics());
            // Type 5 is TypedValue.TYPE_DIMENSION. A value of any other type, or a negative
            // radius, leaves the drawable's default shape in place.
            if (typedValue.type == 5 && dimension >= 0.0f) {
                // All four corners are given the same fixed radius.
                ShapeAppearanceBuilder shapeAppearanceBuilder = materialBackgroundDrawable.drawableState.shapeAppearance.toBuilder();
                shapeAppearanceBuilder.topLeftEdge = new FixedSize(dimension);
                shapeAppearanceBuilder.topRightEdge = new FixedSize(dimension);
                shapeAppearanceBuilder.bottomRightEdge = new FixedSize(dimension);
                shapeAppearanceBuilder.bottomLeftEdge = new FixedSize(dimension);
                materialBackgroundDrawable.setShapeAppearanceModel(shapeAppearanceBuilder.build());
            }
        }
        this.materialBackground = materialBackgroundDrawable;
    }

    private static Context buildBaseContext(Context context) {
        TypedValue typedValueResolveAttribute = ThemeResolver.resolveAttribute(context, R.attr.materialAlertDialogTheme);
        // A result of 0 means no materialAlertDialogTheme is set, and then no overlay context is
        // added.
        int i = typedValueResolveAttribute == null ? 0 : typedValueResolveAttribute.data;
        Context contextWrapWithStyles = AppUtils.wrapWithStyles(context, null, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents, new int[0]);
        return i != 0 ? new OverlayContext(contextWrapWithStyles, i) : contextWrapWithStyles;
    }

    private static int resolveThemeId(Context context, int i) {
        // An explicit non-zero theme wins. Otherwise the theme attribute is used, or 0 if it does
        // not resolve.
        if (i != 0) {
            return i;
        }
        TypedValue typedValueResolveAttribute = ThemeResolver.resolveAttribute(context, R.attr.materialAlertDialogTheme);
        return typedValueResolveAttribute == null ? 0 : typedValueResolveAttribute.data;
    }

    @Override
    public final AlertDialogHandle create() {
        AlertDialogHandle alertDialogHandleCreate = super.create();
        Window window = alertDialogHandleCreate.getWindow();
        View decorView = window.getDecorView();
        MaterialBackgroundDrawable materialBackgroundDrawable = this.materialBackground;
        if (materialBackgroundDrawable != null) {
            // Copying the decor view's elevation into the drawable makes its elevation overlay
            // match the window.
            materialBackgroundDrawable.setElevationValue(decorView.getElevation());
        }
        // The insets wrap the background so the visible dialog sits inside the window bounds; the
        // touch listener is given the same rect.
        InsetDrawable insetDrawable = new InsetDrawable(materialBackgroundDrawable, this.backgroundInsets.left, this.backgroundInsets.top, this.backgroundInsets.right, this.backgroundInsets.bottom);
        window.setBackgroundDrawable(insetDrawable);
        decorView.setOnTouchListener(new DialogTouchListener(alertDialogHandleCreate, this.backgroundInsets));
        return alertDialogHandleCreate;
    }

    public final void setNeutralButtonWithLabel(String label, DialogInterface.OnClickListener listener) {
        AlertDialogParams params = this.params;
        // Writes the neutral button fields into params directly instead of calling a base setter.
        params.neutralButtonText = label;
        params.neutralButtonListener = listener;
    }

    public final void setOptionalButton(String label, DialogInterface.OnClickListener listener) {
        // Calls the base setter, bypassing this class's override, so the given label and listener
        // are kept.
        super.setPositiveButtonText(label, listener);
    }

    public final MaterialDialogBuilder setTitleText(String title) {
        return (MaterialDialogBuilder) super.setTitle((CharSequence) title);
    }

    public final MaterialDialogBuilder setCustomView(ViewGroup group) {
        return (MaterialDialogBuilder) super.setView(group);
    }

    @Override
    public final AlertDialogBuilderBase setNegativeButton(int i, DialogInterface.OnClickListener listener) {
        return (MaterialDialogBuilder) super.setNegativeButton(i, listener);
    }

    @Override
    public final AlertDialogBuilderBase setPositiveButton(int i, DialogInterface.OnClickListener listener) {
        return (MaterialDialogBuilder) super.setPositiveButton(i, listener);
    }

    @Override
    public final AlertDialogBuilderBase setTitle(CharSequence title) {
        return (MaterialDialogBuilder) super.setTitle(title);
    }

    @Override
    public final AlertDialogBuilderBase setMessage(String msg) {
        // Stores the message on params directly and returns this builder without calling the base
        // method.
        this.params.message = msg;
        return this;
    }

    // Always uses a fixed label and no listener, whatever is passed in.
    @Override
    public final AlertDialogBuilderBase setPositiveButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButtonText("知道了", (DialogInterface.OnClickListener) null);
        return this;
    }

    @Override
    public final AlertDialogBuilderBase setView(View view) {
        return (MaterialDialogBuilder) super.setView(view);
    }
}
