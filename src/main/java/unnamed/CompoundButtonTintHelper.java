/*
 * Holds tint settings for a TextView and applies them to a CompoundButton's button drawable or to
 * a TintableCheckedTextView's check-mark drawable, and it reads button-related styled attributes
 * during inflation. Both apply methods read the shared hasButtonTintList and hasButtonTintMode
 * flags and their values, which nothing in this class sets, so callers must fill them before
 * applying. loadFromAttributes does not touch those fields; it writes straight onto the
 * CompoundButton through its own setters.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class CompoundButtonTintHelper {
    public boolean hasButtonTintList = false;
    public boolean hasButtonTintMode = false;
    public boolean skipDrawableUpdate;
    /**
     * Each method casts this to CompoundButton or TintableCheckedTextView, so a method works only
     * when the view is of the type it casts to; otherwise it throws ClassCastException.
     */
    public final TextView view;
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;

    public CompoundButtonTintHelper(TextView view) {
        this.view = view;
    }

    /**
     * Does nothing when the button has no drawable or when neither flag is set, so the drawable is
     * only mutated when there is a tint to apply.
     */
    public void applyButtonTint() {
        CompoundButton view = (CompoundButton) this.view;
        Drawable buttonDrawable = view.getButtonDrawable();
        if (buttonDrawable != null) {
            if (hasButtonTintList || hasButtonTintMode) {
                // mutate() keeps the tint from leaking into other drawables that share constant
                // state loaded from the same resource.
                Drawable wrappedDrawable = buttonDrawable.mutate();
                if (hasButtonTintList) {
                    wrappedDrawable.setTintList(buttonTintList);
                }
                if (hasButtonTintMode) {
                    wrappedDrawable.setTintMode(buttonTintMode);
                }
                // A stateful drawable is given the view's current drawable state so that the tint
                // list resolves at once to the colour for the present state, such as checked.
                if (wrappedDrawable.isStateful()) {
                    wrappedDrawable.setState(view.getDrawableState());
                }
                // The drawable is set back on the view so the view uses the tinted, mutated
                // instance.
                view.setButtonDrawable(wrappedDrawable);
            }
        }
    }

    /**
     * Same steps as applyButtonTint, applied to the check-mark drawable of a
     * TintableCheckedTextView.
     */
    public void applyCheckMarkTint() {
        TintableCheckedTextView view = (TintableCheckedTextView) this.view;
        Drawable checkMarkDrawable = view.getCheckMarkDrawable();
        if (checkMarkDrawable != null) {
            if (hasButtonTintList || hasButtonTintMode) {
                Drawable wrappedDrawable = checkMarkDrawable.mutate();
                if (hasButtonTintList) {
                    wrappedDrawable.setTintList(buttonTintList);
                }
                if (hasButtonTintMode) {
                    wrappedDrawable.setTintMode(buttonTintMode);
                }
                if (wrappedDrawable.isStateful()) {
                    wrappedDrawable.setState(view.getDrawableState());
                }
                view.setCheckMarkDrawable(wrappedDrawable);
            }
        }
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        CompoundButton view = (CompoundButton) this.view;
        Context context = view.getContext();
        int[] styleable = StyleableAttrs2.compoundButton;
        // NavRequest wraps the obtained TypedArray, which its wrapped field exposes. It must be
        // recycled, and the finally block below does that even when a setter throws.
        NavRequest navConfig = NavRequest.obtain(context, attrs, styleable, defStyleAttr);
        TypedArray arrayAttrs = (TypedArray) navConfig.wrapped;
        // Stores the resolved attribute data for this styleable on the view before any values are
        // applied.
        ViewCompatStore.saveAttributeDataForStyleable(view, view.getContext(), styleable, attrs, (TypedArray) navConfig.wrapped, defStyleAttr);
        try {
            // Index 1 is tried first, and a successful load breaks out of the block so index 0 is
            // skipped. A Resources.NotFoundException at index 1 falls through to index 0. A
            // resource id of zero at either index is ignored.
            buttonDrawable: {
                if (arrayAttrs.hasValue(1)) {
                    int resourceId = arrayAttrs.getResourceId(1, 0);
                    if (resourceId != 0) {
                        try {
                            view.setButtonDrawable(DiagnosticsUtils.loadDrawableCompat(view.getContext(), resourceId));
                            break buttonDrawable;
                        } catch (Resources.NotFoundException e) {
                            // Fall back to the attribute at index 0
                        }
                    }
                }
                if (arrayAttrs.hasValue(0)) {
                    int resourceId = arrayAttrs.getResourceId(0, 0);
                    if (resourceId != 0) {
                        view.setButtonDrawable(DiagnosticsUtils.loadDrawableCompat(view.getContext(), resourceId));
                    }
                }
            }
            if (arrayAttrs.hasValue(2)) {
                // The colour state list is read through the wrapper rather than the raw array.
                view.setButtonTintList(navConfig.getColorStateList(2));
            }
            if (arrayAttrs.hasValue(3)) {
                // The int at index 3 is mapped to a PorterDuff mode by TintModeParser, with null
                // passed as the fallback and -1 as the default given to getInt.
                view.setButtonTintMode(TintModeParser.parseTintMode(arrayAttrs.getInt(3, -1), null));
            }
        } finally {
            navConfig.recycle();
        }
    }
}
