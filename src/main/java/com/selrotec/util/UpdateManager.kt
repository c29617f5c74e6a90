/*
 * Nests an immutable update record (version, download URL, logs, force flag) inside an otherwise
 * empty class.
 */
package com.selrotec.util

class UpdateManager {
    data class UpdateInfo(
        val versionCode: Int,
        val versionName: String,
        val downloadUrl: String,
        val updateLogs: String,
        val isForceUpdate: Boolean
    )
}
