package unnamed

/** A roll of a development group is a stored film roll. */
typealias UserFilmRoll = com.selrotec.data.local.entity.FilmRollEntity
