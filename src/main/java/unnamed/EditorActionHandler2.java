/*
 * Handles the keyboard's editor action for six kinds of owner, with kind choosing how callback is
 * cast and which action counts. Kinds 0, 3 and 5 act on the search action or an Enter key release,
 * kinds 1 and 4 on the done action, and kind 2 on search only. On a match the handler ends editing
 * and hides the soft keyboard, and returning true tells the platform the action was consumed.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrotec.NativeConfirmOrderActivity;
import com.selrotec.NativeLabListActivity;

import kotlin.text.StringsKt;

public final class EditorActionHandler2 implements TextView.OnEditorActionListener {
    public final byte kind;
    /**
     * The owner of the edited field; its real type must match kind, since each case casts it
     * without checking.
     */
    public final KeyEvent.Callback callback;

    public EditorActionHandler2(KeyEvent.Callback callback, byte kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean z = true;
        boolean z2 = false;
        switch (this.kind) {
            case 0:
                CameraPickerView cameraPickerView = (CameraPickerView) this.callback;
                // Action id 3 is the search action. Otherwise only Enter (key code 66) with action
                // 1, the key-up, counts, so the key-down of the same press returns false and one
                // press runs the query once. A null event with any other action id is rejected.
                if (i != 3 && (keyEvent == null || keyEvent.getKeyCode() != 66 || keyEvent.getAction() != 1)) {
                    z = false;
                }
                if (z) {
                    EditText editText = (EditText) textView;
                    // The text is kept untrimmed, unlike kind 3, and the picker reacts to the new
                    // query before focus and keyboard are dropped.
                    cameraPickerView.query = editText.getText().toString();
                    cameraPickerView.onQueryChanged();
                    editText.clearFocus();
                    AppUtils2.hideKeyboard(cameraPickerView);
                }
                return z;
            case 1:
                NativeConfirmOrderActivity nativeConfirmOrderActivity = (NativeConfirmOrderActivity) this.callback;
                // Action id 6 is the done action.
                if (i == 6) {
                    InputMethodManager inputMethodManager = null;
                    Object systemService = nativeConfirmOrderActivity.getSystemService("input_method");
                    if (systemService instanceof InputMethodManager) {
                        inputMethodManager = (InputMethodManager) systemService;
                    }
                    View currentFocus = nativeConfirmOrderActivity.getCurrentFocus();
                    // The keyboard is hidden through the focused view's window token. With nothing
                    // focused the keyboard stays up, yet the action still counts as handled.
                    if (currentFocus != null && inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    z2 = true;
                }
                return z2;
            case 2:
                NativeLabListActivity nativeLabListActivity = (NativeLabListActivity) this.callback;
                if (i == 3) {
                    nativeLabListActivity.hideKeyboard();
                    z2 = true;
                }
                return z2;
            case 3:
                LensPickerView lensPickerView = (LensPickerView) this.callback;
                if (i != 3 && (keyEvent == null || keyEvent.getKeyCode() != 66 || keyEvent.getAction() != 1)) {
                    z = false;
                }
                if (z) {
                    EditText editText2 = (EditText) textView;
                    // Surrounding whitespace is trimmed before searching, so "  lens " searches
                    // for "lens".
                    lensPickerView.query = StringsKt.trim(editText2.getText().toString()).toString();
                    lensPickerView.search();
                    editText2.clearFocus();
                    AppUtils2.hideKeyboard(lensPickerView);
                }
                return z;
            case 4:
                PhoneLoginView phoneLoginView = (PhoneLoginView) this.callback;
                if (i == 6) {
                    // Focus is cleared first so the field stops editing, and the field's own
                    // window token is used instead of the activity's current focus.
                    textView.clearFocus();
                    InputMethodManager inputMethodManager2 = null;
                    Object systemService2 = phoneLoginView.getContext().getSystemService("input_method");
                    if (systemService2 instanceof InputMethodManager) {
                        inputMethodManager2 = (InputMethodManager) systemService2;
                    }
                    if (inputMethodManager2 != null) {
                        inputMethodManager2.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                    z2 = true;
                }
                return z2;
            case 5:
            default:
                // Here the owner is the field itself, used only as the view whose window owns the
                // keyboard.
                EditText editText3 = (EditText) this.callback;
                if (i != 3 && (keyEvent == null || keyEvent.getKeyCode() != 66 || keyEvent.getAction() != 1)) {
                    z = false;
                }
                if (z) {
                    textView.clearFocus();
                    AppUtils2.hideKeyboard(editText3);
                }
                return z;
        }
    }
}
