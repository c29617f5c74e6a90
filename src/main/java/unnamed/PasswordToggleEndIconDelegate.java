/*
 * End-icon behaviour for a text field that lets the user show or hide a password. The icon counts
 * as checked whenever the attached EditText is not masked by PasswordTransformationMethod, and the
 * icon state is refreshed when text changes or a field is attached. Clicks go to a
 * ClickDispatcher3 built with kind 17 and this delegate.
 */
package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrotec.R;

public final class PasswordToggleEndIconDelegate extends EndIconHandler {
    public EditText editText;
    public int iconRes;
    public final ClickDispatcher3 clickListener;

    public PasswordToggleEndIconDelegate(EndIconLayout endIconLayout, int i) {
        super(endIconLayout);
        // Default icon; a non-zero resource id passed to the constructor replaces it, while zero
        // keeps the default.
        this.iconRes = R.drawable.design_password_eye;
        this.clickListener = new ClickDispatcher3((byte) 17, this);
        if (i != 0) {
            this.iconRes = i;
        }
    }

    @Override // unnamed.EndIconHandler
    public final void onTextChanged() {
        refreshIconState();
    }

    @Override // unnamed.EndIconHandler
    public final int getContentDescriptionRes() {
        return R.string.password_toggle_content_description;
    }

    @Override // unnamed.EndIconHandler
    public final int getIconRes() {
        return this.iconRes;
    }

    @Override // unnamed.EndIconHandler
    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    @Override // unnamed.EndIconHandler
    public final boolean isCheckable() {
        return true;
    }

    @Override // unnamed.EndIconHandler
    public final boolean isChecked() {
        TextView textView = this.editText;
        // With no field attached the icon reads as checked, since only a masked field counts as
        // unchecked.
        return !(textView != null && (textView.getTransformationMethod() instanceof PasswordTransformationMethod));
    }

    @Override // unnamed.EndIconHandler
    public final void onEditTextAttached(EditText editText) {
        // Stored before the refresh, so later calls to isChecked, setUp and tearDown act on this
        // field.
        this.editText = editText;
        refreshIconState();
    }

    @Override // unnamed.EndIconHandler
    public final void setUp() {
        TextView textView = this.editText;
        // Only mask fields whose input type is one of the password variants
        if (textView != null && (textView.getInputType() == 16 || textView.getInputType() == 128 || textView.getInputType() == 144 || textView.getInputType() == 224)) {
            this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override // unnamed.EndIconHandler
    public final void tearDown() {
        TextView textView = this.editText;
        if (textView != null) {
            // Regardless of input type, tearing down puts the mask back on the field.
            textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
