/*
 * Gson TypeToken that preserves the generic List<Photo> type when parsing JSON.
 */
package com.selrotec.data.backup

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

private class CleanInvalidMediaStoreUrisPhotosType : TypeToken<List<Photo>>()
