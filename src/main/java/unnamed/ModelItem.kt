package unnamed

import com.selrotec.data.model.FilmModel

/** A film model row of the film list. */
data class ModelItem(val film: FilmModel) : ErrorDisplayState()
