package com.selrotec.data.backup

import com.selrotec.data.model.Photo
import com.google.gson.reflect.TypeToken

private class ImportDataFromJsonCleanedRollsPhotosType : TypeToken<List<Photo>>()
