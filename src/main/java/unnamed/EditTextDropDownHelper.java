/*
 * Touch forwarder on a spinner view. It hands the spinner's dropdown to the base class as its
 * helper, and when asked to show the dropdown it opens the spinner's popup with the spinner's text
 * direction and alignment unless the popup is already showing.
 */
package unnamed;

import androidx.appcompat.widget.AppCompatSpinner;

public final class EditTextDropDownHelper extends TouchForwarder {
    public final SpinnerDropdown popup;
    public final AppCompatSpinner spinner;

    public EditTextDropDownHelper(AppCompatSpinner spinner, AppCompatSpinner view, SpinnerDropdown dropdown) {
        super(view);
        this.spinner = spinner;
        this.popup = dropdown;
    }

    @Override
    public final FormDescriptor getHelper() {
        return this.popup;
    }

    @Override
    public final boolean showDropdown() {
        AppCompatSpinner appCompatSpinner = this.spinner;
        if (!appCompatSpinner.getInternalPopup().isShowing()) {
            appCompatSpinner.mPopup.show(appCompatSpinner.getTextDirection(), appCompatSpinner.getTextAlignment());
        }
        // Reports success even when the popup was already open.
        return true;
    }
}
