/*
 * Gson TypeToken subclass that keeps the List<Photo> element type for deserialization.
 */
package com.selrotec.data.backup

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

private class CheckCloudPhotoRequirementsPhotosType : TypeToken<List<Photo>>()
