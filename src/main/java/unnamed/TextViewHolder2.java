/*
 * A RecyclerView view holder whose item view is a single TextView, kept together with a
 * ScannerPickerView reference.
 */
package unnamed;

import android.widget.TextView;

public final class TextViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ScannerPickerView adapter;
    public final TextView textView;

    public TextViewHolder2(ScannerPickerView scannerPickerView, TextView textView) {
        super(textView);
        this.adapter = scannerPickerView;
        this.textView = textView;
    }
}
