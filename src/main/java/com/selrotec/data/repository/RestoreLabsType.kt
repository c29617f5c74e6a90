/*
 * Subclasses TypeToken to capture List<Lab>, so Gson keeps the element type.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.Lab
import com.google.gson.reflect.TypeToken

class RestoreLabsType : TypeToken<List<Lab>>()
