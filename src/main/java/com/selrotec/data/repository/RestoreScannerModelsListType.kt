/*
 * Subclasses TypeToken to capture List<ScannerModelInfo>, so Gson keeps the element type.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.ScannerModelInfo
import com.google.gson.reflect.TypeToken

class RestoreScannerModelsListType : TypeToken<List<ScannerModelInfo>>()
