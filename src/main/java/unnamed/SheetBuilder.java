/*
 * Builds a sheet's content as a vertical LinearLayout (root) by appending headers, rows, buttons,
 * dividers, inputs and captions in call order, so the order of calls is the visual order. Styling
 * goes through a few instance helpers: dp turns dp values into pixels, createText styles text
 * through TextTypefaceHelper, and rippleBackground and roundedBackground build touch and fill
 * backgrounds whose colours follow ThemeColors. The static add methods take the builder first and,
 * where present, a defaults bitmask in which each set bit swaps an argument for a fixed value.
 * Each click callback is wrapped in a FunctionClickListener with a byte that differs for each kind
 * of control.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.selrotec.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class SheetBuilder {
    /**
     * This red is the label colour of addCenteredButton whenever bit 2 of its defaults is clear.
     */
    public static final int DESTRUCTIVE_COLOR = Color.rgb(0xff, 0x3b, 0x30);
    public final ComponentActivity activity;
    public final LinearLayout root;
    public final ThemeColors theme;
    public final TextTypefaceHelper textStyler;
    public final Lazy lazyValue;

    /**
     * paddingDp needs at least four entries, read as left, top, right and bottom in dp; fewer
     * throws ArrayIndexOutOfBoundsException.
     */
    public SheetBuilder(final ComponentActivity activity, final ThemeColors themeColors, final int[] paddingDp) {
        super();
        this.activity = activity;
        this.theme = themeColors;
        this.textStyler = new TextTypefaceHelper((Context)activity);
        // Lazy defers the computation to the first access of lazyValue, not construction: the
        // context that the sheet's radio rows are built with.
        this.lazyValue = LazyKt.lazy(() -> activity);
        final LinearLayout root = new LinearLayout((Context)activity);
        // 1 is LinearLayout.VERTICAL, so each added view stacks below the previous one.
        root.setOrientation(1);
        root.setPadding(this.dp(paddingDp[0]), this.dp(paddingDp[1]), this.dp(paddingDp[2]), this.dp(paddingDp[3]));
        this.root = root;
    }

    /**
     * Returns a small text button for the caller to place; unlike the add methods, it is not
     * attached to root. Alpha 153 of 255 draws textSecondary at 60 percent opacity, and the right
     * padding is 0 so the text sits flush with its container's edge.
     */
    public static TextView createClearButton(final SheetBuilder sheetBuilder, final Function0 function0) {
        final TextView text = sheetBuilder.createText("\u6e05\u9664", 14.0f, FontWeight2.Regular, ColorHelper.withAlpha(sheetBuilder.theme.textSecondary, 153), 0.0f);
        text.setPadding(sheetBuilder.dp(10), sheetBuilder.dp(6), 0, sheetBuilder.dp(6));
        text.setClickable(true);
        text.setFocusable(true);
        text.setOnClickListener(new FunctionClickListener(function0, (byte) 0));
        return text;
    }

    // Each set bit in defaults replaces the matching argument with its default value.
    public static void addDivider(final SheetBuilder sheetBuilder, int inset, LinearLayout linearLayout, final int defaults) {
        // Bit 1 forces a zero inset. Bit 4 sends the divider to root instead of the given layout,
        // so the layout argument is read only when bit 4 is clear.
        if ((defaults & 1) != 0) {
            inset = 0;
        }
        final int color = sheetBuilder.theme.textSecondary;
        if ((defaults & 4) != 0) {
            linearLayout = sheetBuilder.root;
        }
        final View view = new View((Context)sheetBuilder.activity);
        // The line is textSecondary at alpha 64, one dp tall, full width minus the same inset on
        // both sides.
        view.setBackgroundColor(ColorHelper.withAlpha(color, 64));
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, sheetBuilder.dp(1));
        layoutParams.leftMargin = sheetBuilder.dp(inset);
        layoutParams.rightMargin = sheetBuilder.dp(inset);
        linearLayout.addView(view, (ViewGroup.LayoutParams)layoutParams);
    }

    /**
     * Builds a row at least 56 dp tall: a 24 dp icon, then the title 32 dp to its right, with the
     * whole row clickable. The badge defaults to R.drawable.pro_badge and bit 4 removes it. The
     * tint applies only while bit 8 is clear; with bit 8 set, the icon keeps its own colours.
     */
    public static void addIconRow(final SheetBuilder sheetBuilder, final int iconRes, final String title, final Integer tint, final Function0 function0, final int defaults) {
        Integer badgeRes = R.drawable.pro_badge;
        Integer tintColor = null;
        if ((defaults & 4) != 0) {
            badgeRes = null;
        }
        if ((defaults & 8) == 0) {
            tintColor = tint;
        }
        final LinearLayout linearLayout = new LinearLayout((Context)sheetBuilder.activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setMinimumHeight(sheetBuilder.dp(56));
        linearLayout.setPadding(sheetBuilder.dp(24), 0, sheetBuilder.dp(24), 0);
        linearLayout.setBackground(sheetBuilder.rippleBackground());
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        linearLayout.setOnClickListener(new FunctionClickListener(function0, (byte) 5));
        final ImageView imageView = new ImageView((Context)sheetBuilder.activity);
        imageView.setImageResource(iconRes);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the icon and read the title.
        imageView.setImportantForAccessibility(2);
        if (tintColor != null) {
            imageView.setImageTintList(ColorStateList.valueOf(tintColor.intValue()));
        }
        linearLayout.addView((View)imageView, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(sheetBuilder.dp(24), sheetBuilder.dp(24)));
        final TextView titleView = sheetBuilder.createText(title, 16.0f, FontWeight2.Regular, sheetBuilder.theme.textPrimary, 0.0f);
        if (badgeRes == null) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.leftMargin = sheetBuilder.dp(32);
            linearLayout.addView((View)titleView, (ViewGroup.LayoutParams)layoutParams);
        }
        else {
            // With a badge, the title and a 12 dp tall badge share a nested horizontal layout, so
            // the 32 dp margin moves them as one unit and the badge sits 8 dp after the title.
            // adjustViewBounds lets the badge width follow its image's aspect ratio.
            final LinearLayout linearLayout2 = new LinearLayout((Context)sheetBuilder.activity);
            linearLayout2.setOrientation(0);
            linearLayout2.setGravity(16);
            linearLayout2.addView((View)titleView);
            final ImageView imageView2 = new ImageView((Context)sheetBuilder.activity);
            imageView2.setImageResource(badgeRes);
            imageView2.setAdjustViewBounds(true);
            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, sheetBuilder.dp(12));
            layoutParams2.leftMargin = sheetBuilder.dp(8);
            linearLayout2.addView((View)imageView2, (ViewGroup.LayoutParams)layoutParams2);
            final LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams3.leftMargin = sheetBuilder.dp(32);
            linearLayout.addView((View)linearLayout2, (ViewGroup.LayoutParams)layoutParams3);
        }
        sheetBuilder.root.addView((View)linearLayout);
    }

    /**
     * Adds a multi-line field showing 3 to 8 lines and returns it, so the caller can read what was
     * typed.
     */
    public static EditText addNoteInput(final SheetBuilder sheetBuilder) {
        final EditText editText = new EditText((Context)sheetBuilder.activity);
        editText.setHint((CharSequence)"\u7559\u4f4f\uff0c\u6e29\u5ea6\u3001\u901f\u5ea6\u3001\u6e29\u67d4\u548c\u6124\u6012");
        final ThemeColors theme = sheetBuilder.theme;
        final int textColor = theme.textPrimary;
        editText.setTextColor(textColor);
        editText.setHintTextColor(ColorHelper.withAlpha(theme.textSecondary, 153));
        editText.setTextSize(15.0f);
        editText.setMinLines(3);
        editText.setMaxLines(8);
        // 8388659 is Gravity.TOP | Gravity.START, so text starts in the top leading corner instead
        // of centring vertically in the three-line box.
        editText.setGravity(8388659);
        editText.setPadding(sheetBuilder.dp(12), sheetBuilder.dp(10), sheetBuilder.dp(12), sheetBuilder.dp(10));
        // The fill is textPrimary at alpha 31 (about 12 percent), with 12 dp corners.
        editText.setBackground(sheetBuilder.roundedBackground(ColorHelper.withAlpha(textColor, 31), 12.0f));
        sheetBuilder.root.addView((View)editText, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
        return editText;
    }

    /**
     * Builds a row whose text fills the leftover width, plus an accent-tinted icon at the end only
     * when checked. Defaults bits: 4 selects the default check icon, 8 makes the icon 24 dp
     * instead of 20, 0x10 sets text to 14 instead of 16, 0x20 uses semibold, 0x40 sets letter
     * spacing to -0.4, 0x80 sets horizontal padding to 16 dp, 0x100 sets vertical padding to 16
     * instead of 14, 0x200 gives 12 dp corners, 0x800 adds the row to root, and 0x1000 drops the
     * description.
     */
    public static void addCheckRow(final SheetBuilder sheetBuilder, final String s, final boolean checked, final int iconRes, int horizontalPadding, final LinearLayout linearLayout, final String contentDescription, final Function0 function0, final int defaults) {
        FontWeight2 fontWeight2 = FontWeight2.Regular;
        final int icon = (defaults & 4) != 0 ? R.drawable.ic_settings_check_24 : iconRes;
        final int iconSize;
        if ((defaults & 8) != 0) {
            iconSize = 24;
        } else {
            iconSize = 20;
        }
        final float textSize = (defaults & 0x10) != 0 ? 14.0f : 16.0f;
        if ((defaults & 0x20) != 0) {
            fontWeight2 = FontWeight2.Semibold;
        }
        final float letterSpacing = (defaults & 0x40) != 0 ? -0.4f : 0.0f;
        if ((defaults & 0x80) != 0) {
            horizontalPadding = 16;
        }
        final int verticalPadding;
        if ((defaults & 0x100) != 0) {
            verticalPadding = 16;
        } else {
            verticalPadding = 14;
        }
        final float cornerRadius;
        if ((defaults & 0x200) != 0) {
            cornerRadius = 12.0f;
        } else {
            cornerRadius = 0.0f;
        }
        final ViewGroup parent;
        if ((defaults & 0x800) != 0) {
            parent = sheetBuilder.root;
        } else {
            parent = linearLayout;
        }
        final String description;
        if ((defaults & 0x1000) != 0) {
            description = null;
        } else {
            description = contentDescription;
        }
        final ThemeColors themeColors = sheetBuilder.theme;
        final LinearLayout linearLayout2 = new LinearLayout((Context)sheetBuilder.activity);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(16);
        linearLayout2.setPadding(sheetBuilder.dp(horizontalPadding), sheetBuilder.dp(verticalPadding), sheetBuilder.dp(horizontalPadding), sheetBuilder.dp(verticalPadding));
        // Only a checked row with rounded corners gets a solid fill halfway between highlight and
        // surface, and that fill has no ripple. Every other row, checked square rows included,
        // gets the ripple.
        linearLayout2.setBackground((checked && cornerRadius > 0.0f) ? sheetBuilder.roundedBackground(androidx.core.graphics.ColorUtils.blendARGB(themeColors.highlight, themeColors.surface, 0.5f), cornerRadius) : sheetBuilder.rippleBackground());
        linearLayout2.setOnClickListener(new FunctionClickListener(function0, (byte) 1));
        linearLayout2.addView((View)sheetBuilder.createText(s, textSize, fontWeight2, themeColors.textPrimary, letterSpacing), (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
        if (checked) {
            final int accent = themeColors.accent;
            final ImageView imageView = new ImageView((Context)sheetBuilder.activity);
            imageView.setImageResource(icon);
            imageView.setImageTintList(ColorStateList.valueOf(accent));
            imageView.setImportantForAccessibility(2);
            imageView.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(sheetBuilder.dp(iconSize), sheetBuilder.dp(iconSize)));
            // The icon stays hidden from screen readers unless a description is given; then it is
            // labelled and made important so it is announced.
            if (description != null) {
                imageView.setContentDescription(description);
                imageView.setImportantForAccessibility(1);
            }
            linearLayout2.addView((View)imageView);
        }
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        // Rounded rows get 4 dp above and below so their fills do not touch; square rows sit flush
        // against each other.
        final int topMargin = (cornerRadius > 0.0f) ? 4 : 0;
        layoutParams.topMargin = sheetBuilder.dp(topMargin);
        layoutParams.bottomMargin = sheetBuilder.dp(topMargin);
        parent.addView((View)linearLayout2, (ViewGroup.LayoutParams)layoutParams);
    }

    /**
     * Adds a full-width pill button (24 dp radius) with 10 dp below it. The label is
     * DESTRUCTIVE_COLOR unless bit 2 of defaults is set, which switches it to textPrimary.
     */
    public static void addCenteredButton(final SheetBuilder sheetBuilder, final String text, final Function0 function0, final int defaults) {
        final boolean destructive = (defaults & 2) == 0;
        final int textColor = sheetBuilder.theme.textPrimary;
        final TextView text2 = sheetBuilder.createText(text, 17.0f, FontWeight2.Regular, destructive ? DESTRUCTIVE_COLOR : textColor, 0.0f);
        text2.setGravity(17);
        text2.setPadding(0, sheetBuilder.dp(16), 0, sheetBuilder.dp(16));
        text2.setBackground(sheetBuilder.roundedBackground(ColorHelper.withAlpha(textColor, 31), 24.0f));
        text2.setClickable(true);
        text2.setFocusable(true);
        text2.setOnClickListener(new FunctionClickListener(function0, (byte) 4));
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = sheetBuilder.dp(10);
        sheetBuilder.root.addView((View)text2, (ViewGroup.LayoutParams)layoutParams);
    }

    public static void addAspectLabel(final SheetBuilder sheetBuilder) {
        // This adds a fixed small medium-weight label with 12 dp above and 6 dp below, placed by
        // call order like the other add methods.
        final TextView textView = sheetBuilder.createText("\u753b\u5e45", 12.0f, FontWeight2.Medium, sheetBuilder.theme.textSecondary, 0.0f);
        textView.setPadding(0, sheetBuilder.dp(12), 0, sheetBuilder.dp(6));
        sheetBuilder.root.addView((View)textView);
    }

    /**
     * Returns the caption so the caller can change its text later. The -0.2 spacing goes through
     * createText and becomes -0.2 / 12 em.
     */
    public static TextView addCaption(final SheetBuilder sheetBuilder, final String s) {
        final TextView text = sheetBuilder.createText(s, 12.0f, FontWeight2.Regular, sheetBuilder.theme.textSecondary, -0.2f);
        text.setPadding(0, sheetBuilder.dp(8), 0, 0);
        sheetBuilder.root.addView((View)text);
        return text;
    }

    /**
     * 8388613 is Gravity.END, so the two buttons sit at the trailing edge. The first callback
     * belongs to the textSecondary button and the second to the textPrimary button after it.
     */
    public static void addCancelSaveRow(final SheetBuilder sheetBuilder, final Function0 function0, final Function0 function2) {
        final LinearLayout linearLayout = new LinearLayout((Context)sheetBuilder.activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(8388613);
        final ThemeColors theme = sheetBuilder.theme;
        linearLayout.addView((View)sheetBuilder.createActionButton("\u53d6\u6d88", theme.textSecondary, function0));
        linearLayout.addView((View)sheetBuilder.createActionButton("\u4fdd\u5b58", theme.textPrimary, function2));
        sheetBuilder.root.addView((View)linearLayout);
    }

    public static void addHeader(final SheetBuilder sheetBuilder, final String s) {
        final TextView text = sheetBuilder.createText(s, 17.0f, FontWeight2.Medium, sheetBuilder.theme.textPrimary, 0.0f);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.bottomMargin = sheetBuilder.dp(8);
        sheetBuilder.root.addView((View)text, (ViewGroup.LayoutParams)layoutParams);
    }

    /**
     * Returns an empty, end-aligned label for the caller to fill and pass to addRow; it is not
     * attached here. It wraps to at most two lines and cuts off the end with an ellipsis. Bit 2
     * picks size 15 instead of 16.
     */
    public static TextView createValueLabel(final SheetBuilder sheetBuilder, final int defaults) {
        final float textSize = (defaults & 2) != 0 ? 15.0f : 16.0f;
        final TextView text = sheetBuilder.createText("", textSize, FontWeight2.Regular, sheetBuilder.theme.textSecondary, 0.0f);
        text.setGravity(8388613);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
    }

    public final int dp(final int value) {
        ((Context)this.activity).getClass();
        // Unit 1 is COMPLEX_UNIT_DIP, so the value is multiplied by density and the cast
        // truncates: 3 dp at density 2.625 gives 7.875, which becomes 7 px.
        return (int)TypedValue.applyDimension(1, (float)value, ((Context)this.activity).getResources().getDisplayMetrics());
    }

    /**
     * The label gets width 0 and weight 1, so it takes whatever space textView leaves. textView
     * must not already have a parent, since addView then throws IllegalStateException. The row is
     * returned to the caller after being added to root.
     */
    public final LinearLayout addRow(final String s, final TextView textView, final Function0 function0) {
        textView.getClass();
        final LinearLayout row = new LinearLayout((Context)this.activity);
        row.setOrientation(0);
        row.setGravity(16);
        row.setPadding(0, this.dp(12), 0, this.dp(12));
        row.setClickable(true);
        row.setBackground(this.rippleBackground());
        row.setOnClickListener(new FunctionClickListener(function0, (byte) 3));
        row.addView((View)this.createText(s, 16.0f, FontWeight2.Regular, this.theme.textPrimary, 0.0f), (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
        row.addView((View)textView);
        this.root.addView((View)row);
        return row;
    }

    public final void addSpacer() {
        final View view = new View((Context)this.activity);
        // A 1 px wide, 16 dp tall empty view; in the vertical root only its height matters.
        this.root.addView(view, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(1, this.dp(16)));
    }

    /**
     * The 72 by 44 dp minimum keeps a usable touch target even for short labels. The button is
     * returned unattached, for the caller to add.
     */
    public final TextView createActionButton(final String s, final int color, final Function0 function0) {
        final TextView button = this.createText(s, 15.0f, FontWeight2.Medium, color, 0.0f);
        button.setMinimumWidth(this.dp(72));
        button.setMinimumHeight(this.dp(44));
        button.setGravity(17);
        button.setBackground(this.rippleBackground());
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(new FunctionClickListener(function0, (byte) 2));
        return button;
    }

    public final TextView createText(final String s, final float textSize, final FontWeight2 fontWeight2, final int color, final float letterSpacing) {
        // getClass throws NullPointerException when s is null, so a null string fails here before
        // any view is built.
        s.getClass();
        final TextView textView = new TextView((Context)this.activity);
        this.textStyler.setStyledText(textView, s, fontWeight2);
        // Unit 1 is COMPLEX_UNIT_DIP, so sizes are in dp and do not follow the system font scale.
        textView.setTextSize(1, textSize);
        textView.setTextColor(color);
        if (letterSpacing != 0.0f) {
            // letterSpacing arrives as an absolute value and is turned into ems by dividing by the
            // size: -0.4 at size 16 gives -0.025 em. At 0 the TextView default is left unchanged.
            textView.setLetterSpacing(letterSpacing / textSize);
        }
        return textView;
    }

    /**
     * The ripple is white at alpha 42 on dark themes and black at alpha 28 on light ones. The
     * opaque ColorDrawable is only the mask, which keeps the ripple inside the view's bounds; no
     * resting background is drawn.
     */
    public final RippleDrawable rippleBackground() {
        final boolean isDark = this.theme.isDark;
        final int alpha = isDark ? 42 : 28;
        final int channel = isDark ? 255 : 0;
        return new RippleDrawable(ColorStateList.valueOf(Color.argb(alpha, channel, channel, channel)), null, new ColorDrawable(-1));
    }

    public final GradientDrawable roundedBackground(final int color, final float radiusDp) {
        final GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE. The radius is in dp and scaled by density without
        // truncation, so 12 dp at density 3 is 36 px.
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radiusDp * this.activity.getResources().getDisplayMetrics().density);
        return gradientDrawable;
    }
}
