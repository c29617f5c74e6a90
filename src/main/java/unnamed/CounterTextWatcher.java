/*
 * Checks a dialog's text field after each edit and rewrites a counter label to match. It colours
 * the label and enables the dialog's positive button only once the trimmed text has at least 12
 * characters. The label shows the raw length out of 2000, and the two earlier TextWatcher
 * callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selrotec.NativeSettingsActivity;
import com.selrotec.R;

import kotlin.text.StringsKt;

public final class CounterTextWatcher implements TextWatcher {
    public final TextView counter;
    public final EditText input;
    public final NativeSettingsActivity activity;
    public final ThemeColors palette;
    public final AlertDialog buttons;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public CounterTextWatcher(EditText editText, TextView textView, NativeSettingsActivity nativeSettingsActivity, ThemeColors themeColors, AlertDialog alertDialogHandle) {
        this.input = editText;
        this.counter = textView;
        this.activity = nativeSettingsActivity;
        this.palette = themeColors;
        this.buttons = alertDialogHandle;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because of the trim, whitespace-only input counts as empty, so "   " gets the need-fill
        // message rather than the too-short one.
        String textStr = StringsKt.trim(this.input.getText().toString()).toString();
        boolean ok = textStr.length() >= 12;
        // Uses the untrimmed length, so "  hi " shows 5/2000 while the check above sees 2
        // characters.
        String countText = TextHelpers.concat(this.input.getText().length(), "/2000");
        // Worked example: trimmed "hello" passes 12 - 5 = 7 to the too-short message.
        String msg = textStr.length() == 0 ? this.activity.getString(R.string.diag_counter_need_fill, Integer.valueOf(12), countText) : !ok ? this.activity.getString(R.string.diag_counter_too_short, Integer.valueOf(12 - textStr.length()), countText) : this.activity.getString(R.string.diag_counter_ok, countText);
        this.counter.setText(msg);
        // The error colour appears only for non-empty text under 12 characters; empty and valid
        // input both use the hint colour.
        this.counter.setTextColor((textStr.length() > 0 && !ok) ? this.palette.errorColor : this.palette.hintColor);
        // -1 is the dialog's positive button
        View c = this.buttons.getButton(-1);
        // getButton gives null when the dialog has no such button, and then the enable step is
        // skipped.
        if (c != null) {
            c.setEnabled(ok);
        }
    }
}
