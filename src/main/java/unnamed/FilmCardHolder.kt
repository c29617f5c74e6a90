package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.request.Disposable

/** A film model row of the film list, built by [FilmPickerView.createModelRow]. */
class FilmCardHolder(val owner: FilmPickerView, view: View) : RecyclerView.ViewHolder(view) {
    val coverFrame: FrameLayout = view.findViewWithTag(FilmPickerView.TAG_COVER_FRAME)
    val coverImage: ImageView = view.findViewWithTag(FilmPickerView.TAG_COVER)
    val coverCountBadge: TextView = view.findViewWithTag(FilmPickerView.TAG_COVER_COUNT)
    val titleText: TextView = view.findViewWithTag(FilmPickerView.TAG_TITLE)
    val filmTypeText: TextView = view.findViewWithTag(FilmPickerView.TAG_FILM_TYPE)
    val proBadge: View = view.findViewWithTag(FilmPickerView.TAG_PRO_BADGE)
    @JvmField val actionButton: android.widget.ImageView = view.findViewWithTag(FilmPickerView.TAG_ACTION)
    /** The cover load of the film shown now, disposed when the row is rebound. */
    var coverRequest: Disposable? = null
}
