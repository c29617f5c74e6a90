/*
 * Listens to an EditText's edits and, after each one, passes the new text to its TextInputLayout
 * and restores the layout's stored minimum height when the field has lost lines. Only
 * afterTextChanged does work, and lastLineCount carries the line count from one call to the next.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class EditTextLineWatcher implements TextWatcher {
    public final TextInputLayout inputLayout;
    public final EditText editText;
    public int lastLineCount;

    public EditTextLineWatcher(TextInputLayout textInputLayout, EditText editText) {
        this.inputLayout = textInputLayout;
        this.editText = editText;
        // Seeding from the current count means the first edit is compared with the text as it was
        // when the watcher was built, not with zero.
        this.lastLineCount = editText.getLineCount();
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        TextInputLayout inputLayout = this.inputLayout;
        inputLayout.x(!inputLayout.D0, false);
        if (inputLayout.l) {
            inputLayout.q(editable);
        }
        if (inputLayout.t) {
            inputLayout.y(editable);
        }
        EditText editText = this.editText;
        int lineCount = editText.getLineCount();
        int previousLineCount = this.lastLineCount;
        // Equal counts skip everything below, so an edit that stays within the same number of
        // lines never touches the height.
        if (lineCount != previousLineCount) {
            // When lines were removed, restore the original minimum height.
            if (lineCount < previousLineCount) {
                int minimumHeight = editText.getMinimumHeight();
                int w0 = inputLayout.w0;
                if (minimumHeight != w0) {
                    editText.setMinimumHeight(w0);
                }
            }
            // Updated on growth too, so after a 3 to 5 line edit, a later 5 to 4 edit still counts
            // as a shrink and resets the height.
            this.lastLineCount = lineCount;
        }
    }
}
