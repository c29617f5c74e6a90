package unnamed

import android.widget.CompoundButton

/** Hands a switch's new checked state to [onChanged]. */
class CheckedChangeListener(
    @Suppress("unused") private val kind: Byte,
    private val onChanged: (Boolean) -> Unit,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        onChanged(isChecked)
    }
}
