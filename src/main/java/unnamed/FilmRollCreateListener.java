/*
 * Validates a dialog's roll name and photo count when its button is clicked. On invalid input it
 * shows a short toast and leaves the dialog open. Otherwise it dismisses the dialog and passes the
 * film, the trimmed name and the count as a string to the picker view's onSelectModel callback.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrotec.data.model.FilmModel;

import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

public final class FilmRollCreateListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog $dialog;
    public final FilmModel $film;
    public final EditText $photoCountInput;
    public final EditText $rollNameInput;
    public final FilmPickerView $dialogView;

    public FilmRollCreateListener(androidx.appcompat.app.AlertDialog alertDialogHandle, FilmPickerView filmPickerView, EditText editText, EditText editText2, FilmModel filmModel) {
        this.$rollNameInput = editText;
        this.$photoCountInput = editText2;
        this.$dialogView = filmPickerView;
        this.$dialog = alertDialogHandle;
        this.$film = filmModel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Editable rollNameText = this.$rollNameInput.getText();
        Integer numIntOrNull = null;
        String string;
        String strTrim;
        // A null Editable or null text yields null, which the next line turns into "" so the
        // emptiness check rejects it.
        if (rollNameText != null && (string = rollNameText.toString()) != null) {
            strTrim = StringsKt.trim(string).toString();
        } else {
            strTrim = null;
        }
        String str = strTrim == null ? "" : strTrim;
        Editable photoCountText = this.$photoCountInput.getText();
        if (photoCountText != null) {
            String string2 = photoCountText.toString();
            if (string2 != null) {
                String str2 = StringsKt.trim(string2).toString();
                if (str2 != null) {
                    // toIntOrNull gives null for non-numeric or out-of-range text: "12" becomes
                    // 12, while "12a" becomes null.
                    numIntOrNull = StringsKt.toIntOrNull(str2);
                }
            }
        }
        // Rejects an empty name, a missing count, or a count of zero or below; name "Roll A" with
        // count "0" fails, and with "36" passes.
        if (str.length() == 0 || numIntOrNull == null || numIntOrNull.intValue() <= 0) {
            // Duration 0 is Toast.LENGTH_SHORT; returning here keeps the dialog open so the inputs
            // can be corrected.
            Toast.makeText(this.$dialogView.getContext(), "\u8bf7\u586b\u5199\u80f6\u5377\u540d\u79f0\u548c\u6709\u6548\u5f20\u6570", 0).show();
            return;
        }
        this.$dialog.dismiss();
        Function3 onSelectModel = this.$dialogView.getOnSelectModel();
        // The count is passed as its decimal string, so surrounding spaces and leading zeros are
        // dropped: " 036 " becomes "36".
        onSelectModel.invoke(this.$film, str, String.valueOf(numIntOrNull.intValue()));
    }
}
