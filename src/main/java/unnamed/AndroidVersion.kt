package unnamed

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import android.os.ext.SdkExtensions
import androidx.annotation.RequiresApi

/** Platform calls that exist only from a given API level. */
object AndroidVersion {
    /** Every recorded exit of the package, newest first. */
    @RequiresApi(30)
    fun historicalExitReasons(activityManager: ActivityManager, packageName: String): List<ApplicationExitInfo> =
        activityManager.getHistoricalProcessExitReasons(packageName, 0, 0)

    /** The R extension level, which adds platform features to API 30 and later. */
    fun getExtensionVersion(): Int = if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) else 0
}
