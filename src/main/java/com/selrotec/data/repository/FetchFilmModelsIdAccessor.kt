/*
 * Exposes a film model's id through get, so FetchFilmModelsIdAccessor[model] returns it.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.FilmModel

private object FetchFilmModelsIdAccessor {
    operator fun get(model: FilmModel): String = model.id
}
