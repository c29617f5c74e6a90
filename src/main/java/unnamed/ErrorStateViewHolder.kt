package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The error row of the film list, built by [FilmPickerView.createErrorView]. */
class ErrorStateViewHolder(val owner: FilmPickerView, view: View) : RecyclerView.ViewHolder(view) {
    val titleText: TextView = view.findViewWithTag(FilmPickerView.TAG_TITLE)
    val subtitleText: TextView = view.findViewWithTag(FilmPickerView.TAG_SUBTITLE)
    val diagnosticsView: View = view.findViewWithTag(FilmPickerView.TAG_ACTION)
}
