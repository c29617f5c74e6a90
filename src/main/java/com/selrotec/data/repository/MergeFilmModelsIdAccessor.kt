/*
 * Exposes a film model's id through get, so MergeFilmModelsIdAccessor[m] returns it.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.FilmModel

private object MergeFilmModelsIdAccessor {
    operator fun get(m: FilmModel): String = m.id
}
