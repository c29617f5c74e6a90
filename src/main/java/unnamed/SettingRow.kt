package unnamed

import android.view.View
import android.widget.LinearLayout

/** One row of a form section: its container and the divider above it. */
data class SettingRow(val container: LinearLayout, val divider: View)
