/*
 * Handles keys in a camera picker text field. Releasing Enter copies the field's text into the
 * picker's query, notifies the picker, clears focus and hides the keyboard.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class EnterKeyListener implements View.OnKeyListener {
    public final CameraPickerView pickerView;

    public EnterKeyListener(CameraPickerView cameraPickerView) {
        this.pickerView = cameraPickerView;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only react when the Enter key is released.
        if (i != 66 || keyEvent.getAction() != 1) {
            return false;
        }
        // The cast assumes the listener is attached to an EditText, so any other view type fails
        // here.
        EditText editText = (EditText) view;
        this.pickerView.query = editText.getText().toString();
        this.pickerView.onQueryChanged();
        editText.clearFocus();
        AppUtils2.hideKeyboard(this.pickerView);
        return true;
    }
}
