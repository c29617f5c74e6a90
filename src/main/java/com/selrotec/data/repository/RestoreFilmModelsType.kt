/*
 * Subclasses TypeToken to capture List<FilmModel>, so Gson keeps the element type.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.FilmModel
import com.google.gson.reflect.TypeToken

class RestoreFilmModelsType : TypeToken<List<FilmModel>>()
