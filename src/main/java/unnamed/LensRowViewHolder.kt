/*
 * Finds the three views of a lens row once by the tags that createLensRow sets, so binding needs
 * no further lookup. A row without those tags fails when the holder is constructed.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A lens row of the lens picker, built by [LensPickerView.createLensRow]. */
class LensRowViewHolder(val owner: LensPickerView, view: View) : RecyclerView.ViewHolder(view) {
    val titleText: TextView = view.findViewWithTag(FilmPickerView.TAG_TITLE)
    val summaryText: TextView = view.findViewWithTag(FilmPickerView.TAG_SUBTITLE)
    val checkImage: ImageView = view.findViewWithTag(FilmPickerView.TAG_ACTION)
}
