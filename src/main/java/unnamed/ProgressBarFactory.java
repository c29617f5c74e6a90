/*
 * Builds a settings row on invoke: a thin progress bar coloured by the status tone, an optional
 * subtitle beneath it, and a text button for more storage placed in a frame below. The activity
 * supplies the context, dp conversion, text views, the selectable background and the click
 * listener. The theme colours supply the track, text and accent colours. invoke returns the
 * LinearLayout, or logs an error and returns null for a tone it does not handle.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.graphics.ColorKt;

import com.selrotec.NativeSettingsActivity;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class ProgressBarFactory implements Function0 {
    public final NativeSettingsActivity activity;
    public final String subtitle;
    public final ThemeColors themeColors;
    public final ProgressStatus tone;
    /**
     * A fraction where 1.0 fills the bar; it is scaled by 100 and clamped to 0..100.
     */
    public final float value;

    public ProgressBarFactory(NativeSettingsActivity activity, String subtitle, ThemeColors themeColors, ProgressStatus tone, float value) {
        this.activity = activity;
        this.subtitle = subtitle;
        this.themeColors = themeColors;
        this.tone = tone;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        NativeSettingsActivity nativeSettingsActivity = this.activity;
        LinearLayout linearLayout = new LinearLayout(nativeSettingsActivity);
        linearLayout.setOrientation(1);
        TrackProgressBar trackProgressBar = new TrackProgressBar(nativeSettingsActivity);
        // The switch is on the tone's ordinal position, so reordering the ProgressStatus constants
        // changes which colour each tone gets.
        int toneColor = this.tone.ordinal();
        ThemeColors themeColors = this.themeColors;
        int argb = 0;
        // The indicator colour follows the tone.
        if (toneColor != 0) {
            if (toneColor != 1) {
                if (toneColor != 2) {
                    // Any ordinal past 2 logs and returns null instead of a view, so callers must
                    // allow a null result.
                    Logger2.logError();
                    return null;
                }
                argb = ColorKt.toArgb_8_81llA(ThemePalette.colorSand);
            } else {
                argb = ColorKt.toArgb_8_81llA(ThemePalette.colorLime);
            }
        } else {
            argb = themeColors.primaryInteractive;
        }
        trackProgressBar.setIndicatorColor(argb);
        trackProgressBar.setTrackColor(themeColors.subtleDivider);
        trackProgressBar.setTrackThickness(nativeSettingsActivity.dpToPx(4));
        trackProgressBar.setTrackCornerRadius(nativeSettingsActivity.dpToPx(2));
        // Example: 0.456 becomes 45 (truncated), 1.3 clamps to 100, and −0.2 clamps to 0.
        trackProgressBar.setProgressValue(RangesKt.coerceIn((int) (this.value * 100.0f), 0, 100));
        trackProgressBar.setLayoutParams(new LinearLayout.LayoutParams(-1, nativeSettingsActivity.dpToPx(4)));
        linearLayout.addView(trackProgressBar);
        String str = this.subtitle;
        // Without a subtitle no text view is added, and the button frame follows the bar directly.
        if (str != null) {
            TextView subtitleView = nativeSettingsActivity.createTextView(str, 10.0f, TextWeight.Regular, themeColors.secondaryText, 0.0f);
            subtitleView.setPadding(0, nativeSettingsActivity.dpToPx(6), 0, 0);
            linearLayout.addView(subtitleView);
        }
        FrameLayout frameLayout = new FrameLayout(nativeSettingsActivity);
        // The frame adds 10 dp above and below the button row.
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        marginLayoutParams.setMargins(0, nativeSettingsActivity.dpToPx(10), 0, nativeSettingsActivity.dpToPx(10));
        frameLayout.setLayoutParams(marginLayoutParams);
        String string = nativeSettingsActivity.getString(com.selrotec.R.string.get_more_storage);
        TextView storageButton = nativeSettingsActivity.createTextView(string, 12.0f, TextWeight.Medium, themeColors.primaryInteractive, 0.0f);
        storageButton.setBackground(DrawableLoader.getDrawable(nativeSettingsActivity, nativeSettingsActivity.getSelectableBackgroundRes()));
        storageButton.setPadding(nativeSettingsActivity.dpToPx(4), nativeSettingsActivity.dpToPx(10), nativeSettingsActivity.dpToPx(4), nativeSettingsActivity.dpToPx(10));
        // The listener gets the activity and the byte tag 4; what a click does is decided inside
        // SettingsClickListener.
        storageButton.setOnClickListener(new SettingsClickListener(nativeSettingsActivity, (byte) 4));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 8388613;
        storageButton.setLayoutParams(layoutParams);
        frameLayout.addView(storageButton);
        linearLayout.addView(frameLayout);
        return linearLayout;
    }
}
