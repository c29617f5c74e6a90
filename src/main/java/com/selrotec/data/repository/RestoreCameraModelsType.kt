/*
 * Subclasses TypeToken to capture List<CameraModelDto>, so Gson keeps the element type.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.CameraModelDto
import com.google.gson.reflect.TypeToken

class RestoreCameraModelsType : TypeToken<List<CameraModelDto>>()
