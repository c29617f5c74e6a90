/*
 * Subclasses TypeToken to capture Map<String, ScannerModelInfo>, keeping key and value types for
 * Gson.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.ScannerModelInfo
import com.google.gson.reflect.TypeToken

class RestoreScannerModelsMapType : TypeToken<Map<String, ScannerModelInfo>>()
