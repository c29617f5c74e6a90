/*
 * Builds a top navigation bar as a FrameLayout with three children. A row at the start edge holds
 * an optional back button, a row at the end edge holds extra views, and a centered single-line
 * title is added last. The constructor styles the title and rows, adds a back button only when a
 * click callback is given, and either applies a top inset or leaves no top padding. Callers move
 * extra views into the trailing row through addTrailingView. One layout-change listener watches
 * the bar and both rows, and each changed layout logs the bar's geometry.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotec.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class NavBarView extends FrameLayout {
    public final TextView titleView;
    public final LinearLayout leadingSlot;
    public final LinearLayout trailingSlot;

    public NavBarView(Context context, String str, int i, Function0 function0, int i2) {
        // When bit 8 of i2 is set, the callback is replaced with null, so no back button is made.
        // This constructor always applies the top inset.
        this(context, str, i, (i2 & 8) != 0 ? null : function0, true);
    }

    public final void addTrailingView(View view) {
        // A View that already has a parent can't be added to another ViewGroup, so it is detached
        // first. A parent that isn't a ViewGroup is left as it is.
        ViewParent parent = view.getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        this.trailingSlot.addView(view);
    }

    // Without a given inset, falls back to the status bar height, then to the visible window frame.
    public final void applyTopPadding(int topInset) {
        // Only a zero or negative inset starts the fallbacks, and a positive one is used as given.
        if (topInset <= 0) {
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // A missing resource or a dimension of 0 or less both move on to the window-frame
            // fallback.
            if (identifier <= 0 || (topInset = getResources().getDimensionPixelSize(identifier)) <= 0) {
                Rect rect = new Rect();
                Context context = getContext();
                Activity activity = context instanceof Activity ? (Activity) context : null;
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.getWindowVisibleDisplayFrame(rect);
                        }
                    }
                }
                // The rect stays at zero when the context isn't an Activity or has no window or
                // decor view, which gives an inset of 0.
                topInset = rect.top;
                if (topInset <= 0) {
                    topInset = 0;
                }
            }
        }
        // The top padding never falls below 26dp. At density 2.0, an inset of 30px becomes 52px,
        // while 80px stays 80px. Side padding is 20dp and bottom padding is 0.
        int coerceAtLeast = RangesKt.coerceAtLeast(topInset, toPx(26));
        setPadding(toPx(20), coerceAtLeast, toPx(20), 0);
    }

    public final int toPx(int dp) {
        // Rounds to the nearest pixel, so 26dp at density 2.625 is 68.25, which becomes 68.
        return MathKt.roundToInt(dp * getResources().getDisplayMetrics().density);
    }

    public final LinearLayout getLeadingSlot() {
        return this.leadingSlot;
    }

    public final TextView getTitleView() {
        return this.titleView;
    }

    public final LinearLayout getTrailingSlot() {
        return this.trailingSlot;
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // Only layouts whose bounds changed are logged, so repeated identical layouts write
        // nothing.
        if (z) {
            int[] iArr = new int[2];
            getLocationOnScreen(iArr);
            float f = getResources().getDisplayMetrics().density;
            CharSequence text = this.titleView.getText();
            // The screen top and the top padding are logged in pixels and again in dp, where the
            // dp value is divided by density and truncated.
            int i5 = iArr[1];
            int paddingTop = getPaddingTop();
            int paddingTop2 = (int) (getPaddingTop() / f);
            int height = getHeight();
            StringBuilder sb = new StringBuilder("title=[");
            sb.append((Object) text);
            sb.append("] screenTop=");
            sb.append(i5);
            sb.append("");
            sb.append((int) (i5 / f)).append("dp) paddingTop=").append(paddingTop).append("");
            sb.append(paddingTop2);
            sb.append("dp) height=");
            sb.append(height);
            sb.append("");
            Log.d("NavBarGeom", sb.toString());
        }
    }

    /**
     * z chooses whether to apply the top inset, and i is the color for both the title and the back
     * icon.
     */
    public NavBarView(Context context, String str, int i, Function0 function0, boolean z) {
        super(context);
        TextTypefaceHelper typefaceHelper = new TextTypefaceHelper(context);
        TextView textView = new TextView(context);
        // Unit 1 is dip, so the title is 17dp and does not follow the user's font scale.
        textView.setTextSize(1, 17.0f);
        typefaceHelper.setStyledText(textView, str, FontWeight2.Semibold);
        textView.setTextColor(i);
        textView.setIncludeFontPadding(false);
        // Gravity 17 is CENTER, and with one line and an end ellipsis, a long title is cut with an
        // ellipsis.
        textView.setGravity(17);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(toPx(8), 0, toPx(8), 0);
        this.titleView = textView;
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Orientation 0 is horizontal, and gravity 16 centers the children vertically.
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        this.leadingSlot = linearLayout;
        LinearLayout linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(16);
        this.trailingSlot = linearLayout2;
        ImageButton backButton;
        if (function0 != null) {
            ImageButton imageButton = new ImageButton(context);
            imageButton.setImageResource(R.drawable.ms_arrow_back_24);
            imageButton.setImageTintList(ColorStateList.valueOf(i));
            // The ripple is black at alpha 30 of 255. The white oval (shape 1) is only the
            // ripple's mask, so the ripple stays inside a circle, and with null content nothing
            // else is drawn.
            ColorStateList colorStateList = ColorStateList.valueOf(Color.argb(30, 0, 0, 0));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(1);
            gradientDrawable.setColor(-1);
            Unit unit = Unit.INSTANCE;
            imageButton.setBackground(new RippleDrawable(colorStateList, null, gradientDrawable));
            imageButton.setContentDescription("");
            imageButton.setPadding(toPx(8), toPx(8), toPx(8), toPx(8));
            imageButton.setOnClickListener(new FunctionClickListener(function0, (byte) 20));
            backButton = imageButton;
        } else {
            backButton = null;
        }
        setMinimumHeight(toPx(64));
        if (z) {
            // Passing 0 forces applyTopPadding to look up the inset itself.
            applyTopPadding(0);
        } else {
            setPadding(toPx(20), 0, toPx(20), 0);
        }
        if (backButton != null) {
            // The back button is a 40dp square, and its 8dp padding on each side leaves 24dp for
            // the icon.
            int px = toPx(40);
            this.leadingSlot.addView(backButton, new LinearLayout.LayoutParams(px, px));
        }
        // 8388627 is START|CENTER_VERTICAL and 8388629 is END|CENTER_VERTICAL, so the rows sit on
        // opposite sides and follow the layout direction.
        addView(this.leadingSlot, new FrameLayout.LayoutParams(-2, -2, 8388627));
        addView(this.trailingSlot, new FrameLayout.LayoutParams(-2, -2, 8388629));
        // The title is added last, so it is drawn above both rows wherever they overlap.
        addView(this.titleView, new FrameLayout.LayoutParams(-2, -2, 17));
        // One listener instance is attached to all three views, so a change in either row or in
        // the bar reaches the same handler.
        LayoutChangeListener layoutChangeListener = new LayoutChangeListener((byte) 1, this);
        this.leadingSlot.addOnLayoutChangeListener(layoutChangeListener);
        this.trailingSlot.addOnLayoutChangeListener(layoutChangeListener);
        addOnLayoutChangeListener(layoutChangeListener);
    }
}
