/*
 * A FrameLayout header that stacks caller-supplied views in a vertical LinearLayout pinned to its
 * top, and sets or animates the background color of a separate BlurContainer. createHeaderRow
 * builds rows with a large bold title, an optional trailing image and an optional trailing view,
 * and setContent places them. A layout-change listener is registered on the content layout at
 * construction, and onHeightChanged holds an Integer callback the owner can replace. The last
 * color pair is remembered so animateColors can tween from it.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;

public final class HeaderContainer extends FrameLayout {
    /**
     * The running color tween, kept so that a new call or detaching can cancel it.
     */
    public ValueAnimator colorAnimator;
    public final TextTypefaceHelper fontHelper;
    public int contentHeight;
    public final int minHeight;
    public Function1 onHeightChanged;

    public final BlurContainer background;

    public final LinearLayout contentLayout;
    public int backgroundColor;
    public int accentColor;
    public boolean animating;

    /**
     * Default-argument form: bit 4 of defaultMask substitutes 128 for minHeight and bit 8
     * substitutes 146 for maxHeightDp; mask 12 replaces both.
     */
    public HeaderContainer(Context context, BlurContainer background, int minHeight, int maxHeightDp, int defaultMask) {
        this(
                context,
                background,
                (defaultMask & 4) != 0 ? 128 : minHeight,
                (defaultMask & 8) != 0 ? 146 : maxHeightDp
        );
    }

    public HeaderContainer(
            Context context,
            BlurContainer background,
            int minHeight,
            int maxHeightDp
    ) {
        super(context);
        this.background = background;
        this.minHeight = minHeight;
        // A default callback stays in place until the owner sets its own.
        onHeightChanged = new DefaultCallbacks((byte) 3);

        this.fontHelper = new TextTypefaceHelper(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(1);
        layout.setBackgroundColor(0);
        // Starts with 26 dp of top padding; setTopPaddingPx changes it later.
        layout.setPadding(0, dpToPx(26), 0, 0);
        this.contentLayout = layout;

        // Lets children draw beyond this frame's bounds and into its padding.
        setClipChildren(false);
        setClipToPadding(false);

        // Full width, wrap-content height, pinned to the top edge (Gravity.TOP).
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                -1,
                -2,
                48
        );
        addView(contentLayout, params);

        contentLayout.addOnLayoutChangeListener(
                new LayoutChangeListener((byte) 2, this)
        );
    }

    /**
     * Any running tween is cancelled first, so two animators never write the colors at once. When
     * animate is false or both colors match the stored pair, the color is set at once; otherwise a
     * 180 ms tween runs from the stored pair. The new pair is stored right away, so the next call
     * compares against these targets.
     */
    public final void animateColors(int backgroundColor, int accentColor, boolean animate) {
        this.contentLayout.setBackgroundColor(0);

        ValueAnimator running = colorAnimator;
        if (running != null) {
            running.cancel();
        }

        if (animate) {
            int oldBg = this.backgroundColor;
            int oldAccent = this.accentColor;
            if (oldBg != backgroundColor || oldAccent != accentColor) {
                ArgbEvaluator evaluator = new ArgbEvaluator();
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(180L);
                animator.addUpdateListener(
                        new ColorAnimatorListener(
                                evaluator,
                                oldBg,
                                backgroundColor,
                                this,
                                oldAccent,
                                accentColor
                        )
                );
                animator.start();
                colorAnimator = animator;
            } else {
                background.setBackgroundColor(backgroundColor);
            }
        } else {
            background.setBackgroundColor(backgroundColor);
        }

        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
    }

    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.625, 16 dp becomes 42 px.
        return MathKt.roundToInt(dp * density);
    }

    /**
     * The row is horizontal and vertically centered with 16 dp padding. It holds a 29 sp bold
     * title, then, if given, a 20 dp high image 8 dp after the title, then an optional trailing
     * view.
     */
    public final LinearLayout createHeaderRow(String title, int textColor, ImageView endImage, ViewGroup endContent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(0);
        row.setGravity(16);
        row.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

        LinearLayout textRow = new LinearLayout(row.getContext());
        textRow.setOrientation(0);
        textRow.setGravity(16);

        TextView titleView = new TextView(getContext());
        titleView.setTextSize(29.0f);
        fontHelper.setStyledText(titleView, title, FontWeight2.Bold);
        titleView.setTextColor(textColor);
        titleView.setIncludeFontPadding(false);
        titleView.setGravity(16);
        textRow.addView(titleView, new LinearLayout.LayoutParams(-2, -1));

        if (endImage != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, dpToPx(20));
            params.setMarginStart(dpToPx(8));
            params.gravity = 16;
            Unit unit = Unit.INSTANCE;
            textRow.addView(endImage, params);
        }

        // Zero width with weight 1 lets the title part take all the space endContent leaves; both
        // parts are 38 dp high.
        row.addView(textRow, new LinearLayout.LayoutParams(0, dpToPx(38), 1.0f));
        if (endContent != null) {
            row.addView(endContent, new LinearLayout.LayoutParams(-2, dpToPx(38)));
        }

        return row;
    }

    public final Function1<Integer, Unit> getOnHeightChanged() {
        return onHeightChanged;
    }

    @Override
    public final void onDetachedFromWindow() {
        ValueAnimator running = colorAnimator;
        if (running != null) {
            running.cancel();
        }
        // Cancels the tween and drops the reference so no update runs against a detached view.
        colorAnimator = null;
        super.onDetachedFromWindow();
    }

    public final void setContent(View... views) {
        LinearLayout layout = contentLayout;
        // Replaces rather than appends: earlier views are removed first.
        layout.removeAllViews();
        for (View view : views) {
            layout.addView(view);
        }
    }

    public final void setOnHeightChanged(Function1<? super Integer, Unit> onHeightChanged) {
        this.onHeightChanged = onHeightChanged;
    }

    public final void setTopPaddingPx(int value) {
        LinearLayout layout = contentLayout;
        // Returns early when the padding is unchanged, so no relayout is asked for; the bottom
        // padding is set to 0.
        if (layout.getPaddingTop() == value) return;
        layout.setPadding(layout.getPaddingLeft(), value, layout.getPaddingRight(), 0);
    }

    /**
     * Builds a row without a trailing image.
     */
    public static LinearLayout createDefaultRow(HeaderContainer container, String title, int textColor, FrameLayout endContent) {
        FontWeight2 unused = FontWeight2.Regular;
        return container.createHeaderRow(title, textColor, null, endContent);
    }
}
