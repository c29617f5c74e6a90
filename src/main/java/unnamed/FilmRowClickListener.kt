package unnamed

import android.view.View
import com.selrotec.data.model.FilmModel

/** A tap on a film row picks the film (kind 0); a tap on its cover opens the film's intro (kind 1). */
class FilmRowClickListener(
    private val picker: FilmPickerView,
    private val film: FilmModel,
    private val kind: Byte,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind.toInt()) {
            0 -> picker.onSelectModel(film, film.brand, film.id)
            else -> {
                picker.pickerState?.invoke(film.id)
                picker.onOpenIntro()
            }
        }
    }
}
