/*
 * Subclasses TypeToken to capture List<LensModelDto>, so Gson keeps the element type.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.LensModelDto
import com.google.gson.reflect.TypeToken

class RestoreLensModelsType : TypeToken<List<LensModelDto>>()
