/*
 * RecyclerView holder whose item view is the TextView itself; bindLabel colors the text with the
 * owner's tertiary text color, then sets the string through DelayHelper using the owner's
 * textStyler.
 */
package unnamed;

import android.widget.TextView;

public final class LabelViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public final CameraPickerView owner;
    public final TextView textView;

    public LabelViewHolder(final CameraPickerView owner, final TextView textView) {
        super(textView);
        this.owner = owner;
        this.textView = textView;
    }

    public final void bindLabel(final String s) {
        final TextView textView = this.textView;
        final CameraPickerView owner = this.owner;
        textView.setTextColor(owner.getTertiaryTextColor());
        DelayHelper.setRegularText(owner.textStyler, textView, s);
    }
}
