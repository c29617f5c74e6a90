/*
 * Decides whether the code is running in the application's own process by comparing the current
 * process name with applicationInfo.processName. On API 28 and above the name comes from
 * HandlerFactory.getProcessName(). Below that, it tries ActivityThread.currentProcessName by
 * reflection and then falls back to the running-process list.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager

object ProcessUtils {
    @JvmField
    val TAG: String = LogHelper.tagWithPrefix("ProcessUtils")

    @JvmStatic
    fun isCurrentProcess(context: Context, config: Configuration): Boolean {
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            HandlerFactory.getProcessName()
        } else {
            // Try to get the process name from ActivityThread
            var currentProcessName: String? = null
            try {
                // The class is loaded without being initialised, through WorkManager's class
                // loader. Any reflection failure, including a null result caught by the !!, ends
                // in the catch below.
                val result = Class.forName("android.app.ActivityThread", false, WorkManager::class.java.classLoader)
                    .getDeclaredMethod("currentProcessName")
                    .apply { isAccessible = true }
                    .invoke(null)!!
                // A result that is not a String is ignored, which leaves the fallback to run.
                if (result is String) currentProcessName = result
            } catch (thr: Throwable) {
                // The failure is logged only when the configured minimum level allows debug
                // output.
                if (LogHelper.get().minLevel <= Log.DEBUG) Log.d(TAG, "Unable to check ActivityThread for processName", thr)
            }
            if (currentProcessName == null) {
                // Fall back to iterating the running app processes
                val myPID = Process.myPid()
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // runningAppProcesses may be null. The first entry with this pid supplies the
                // name, and if no entry matches, the name stays null.
                manager.runningAppProcesses?.firstOrNull { it.pid == myPID }?.let {
                    currentProcessName = it.processName
                }
            }
            currentProcessName
        }
        return processName == context.applicationInfo.processName
    }
}
