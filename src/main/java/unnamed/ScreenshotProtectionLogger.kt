/*
 * Writes one info log line with the pro-member flag, only while screenshot protection is on.
 */
package unnamed

import android.util.Log

class ScreenshotProtectionLogger(
    private val screenshotProtected: Boolean,
    private val proMember: Boolean
) {
    fun log() {
        if (screenshotProtected) {
            Log.i("ContactSheetIndex", "previewScreenshotProtection=windowFlagSecure isProMember=$proMember")
        }
    }
}
