/*
 * Gson TypeToken that keeps the List<Photo> element type, visible across the module.
 */
package com.selrotec.data.backup

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

internal class TryRematchLocalPhotosPhotosType : TypeToken<List<Photo>>()
