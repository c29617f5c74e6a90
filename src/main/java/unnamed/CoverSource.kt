package unnamed

import com.selrotec.data.model.FilmModel

/**
 * Where a roll's cover comes from: [url] (null when there is none), the film [model] whose cover
 * it is, and whether it is that model's cover rather than the roll's own.
 */
data class CoverSource(val url: String?, val model: FilmModel?, val fromModel: Boolean)
