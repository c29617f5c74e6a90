/*
 * Builds a multi-line diagnostics report for FilmRollViewModel and logs it once through AppLogger
 * at INFO level. It reads the effective API origin from the backend settings, asks the device auth
 * manager for a session token, and adds device, OS, locale and time zone details. A failure to get
 * the token is written into the report rather than aborting. Any other exception is caught and
 * only written to the platform log as a warning, so collect does not rethrow it to its caller.
 */
package unnamed

import android.os.Build
import android.util.Log
import com.selrotec.data.remote.auth.DeviceAuthManager
import java.util.Locale
import java.util.TimeZone

class DiagnosticsCollector(val viewModel: FilmRollViewModel) {

    suspend fun collect() {
        val deviceAuthManager: DeviceAuthManager
        deviceAuthManager = viewModel.deviceAuthManager
        try {
            val baseUrl = viewModel.apiBackendSettings.effectiveApiOrigin()
            val hasClientId =
                "".isNotBlank()
            val hasClientSecret = "".isNotBlank()
            val versionName = "1.1.11"
            val versionCode = 249
            // Only the token's length is reported, with 0 when the token is null.
            val sessionTokenStatus = try {
                val token = deviceAuthManager.ensureSessionToken()
                "✅ present (len=${token?.length ?: 0})"
            } catch (e: Exception) {
                "❌ unavailable: ${e.message}"
            }

            val isRailway = baseUrl.contains("backend.example")
            val message = buildString {
                appendLine("BASE_URL: $baseUrl")
                appendLine("Version: $versionName ($versionCode)")
                appendLine("Backend: ${if (isRailway) "Railway" else "ECS"}")
                appendLine("SessionToken: $sessionTokenStatus")

                // The access header lines appear only when the origin matches that backend host.
                if (isRailway) {
                    appendLine("CF-Access-Client-Id: ${if (hasClientId) "✅ configured" else "❌ EMPTY"}")
                    appendLine("CF-Access-Client-Secret: ${if (hasClientSecret) "✅ configured" else "❌ EMPTY"}")
                }

                appendLine("Android ID: ${deviceAuthManager.getDebugDeviceId()}")
                appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
                append("Locale: ${Locale.getDefault()}, TZ: ${TimeZone.getDefault().id}")
            }

            AppLogger.log(
                LogCategory.INFO,
                "\uD83D\uDD27 Environment Diagnostics",
                message
            )
        } catch (e: Exception) {
            Log.w("FilmRollViewModel", "Failed to log diagnostics", e)
        }
    }

}
