package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A hint or loading row of the lens picker. */
class LensMessageViewHolder(val owner: LensPickerView, val textView: TextView) : RecyclerView.ViewHolder(textView) {
    fun bindLabel(label: String) {
        textView.setTextColor(LensPickerView.secondaryTextOf(owner))
        DelayHelper.setRegularText(owner.fontProvider, textView, label)
    }
}
