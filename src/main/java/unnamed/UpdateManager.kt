/*
 * Supports in-app APK updates. createDownloadFlow builds a flow that runs the download lambda on
 * the IO dispatcher and emits nullable strings. The other helpers read an APK file's version code,
 * post a progress or install notification, and add a version query parameter to a download URL.
 * Both notifications share one channel ID and one notification ID, so the install notification
 * replaces the progress one.
 */
package unnamed

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.selrotec.R
import java.io.File
import kotlin.ranges.coerceIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object UpdateManager {
    private const val TAG = "UpdateManager"
    private const val NOTIFICATION_ID = 9527
    private const val CHANNEL_ID = "update_download"

    fun createDownloadFlow(context: Context,
                           expectedVersionCode: Int?,
                           localFileNamePrefix: String,
                           updateUrl: String,
                           userAgent: String): Flow<String?> {
        // 下载过程在 IO 线程中执行
        @Suppress("UNCHECKED_CAST")
        val download = ApkDownloadLambda(updateUrl, localFileNamePrefix, userAgent, context, expectedVersionCode, null)
                as suspend FlowCollector<String?>.() -> Unit
        // flowOn moves the upstream download onto IO, while collection stays on the collector's
        // own dispatcher.
        return flow(download).flowOn(Dispatchers.IO)
    }

    fun getApkVersionCode(context: Context, file: File): Long? {
        // Returns null when the file cannot be parsed as a package archive.
        val packageInfo = context.packageManager.getPackageArchiveInfo(file.absolutePath, 0) ?: return null
        // longVersionCode exists from API 28; older releases only expose the int versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    }

    fun showDownloadProgress(context: Context, progress: Int, downloadedBytes: Long, totalBytes: Long) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 构建进度文本，例如 12.5 MB / 32.0 MB；总大小未知时只显示已下载大小
        val progressText = if (totalBytes > 0) {
            // Worked example: 13,107,200 bytes / 1024 / 1024 = 12.5 MB.
            val downloadedMb = downloadedBytes / 1024.0 / 1024.0
            val totalMb = totalBytes / 1024.0 / 1024.0
            "%.1f MB / %.1f MB".format(downloadedMb, totalMb)
        } else {
            "已下载 %.1f MB".format(downloadedBytes / 1024.0 / 1024.0)
        }

        // A negative progress shows an indeterminate bar, and other values are clamped to 0..100.
        // Ongoing and alert-once keep repeated updates from being swiped away or alerting again.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("正在下载 Selrotec 更新")
            .setContentText(progressText)
            .setProgress(100, progress.coerceIn(0, 100), progress < 0)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    fun showInstallNotification(context: Context, file: File) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The authority must match a FileProvider configured for the app, or getUriForFile throws.
        val apkUri = FileProvider.getUriForFile(context, "com.selrotec.fileprovider", file)
        // The installer is granted read access to the content URI, and NEW_TASK lets the activity
        // start outside an existing task.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // FLAG_IMMUTABLE is required for apps targeting API 31 and above. FLAG_UPDATE_CURRENT
        // updates the extras of an existing PendingIntent with request code 0.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Selrotec 更新下载完成")
            .setContentText("点击安装新版本")
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Gives each expected version a distinct URL, e.g. "...?selrotec_apk_version=42"; existing query
     * parameters are kept.
     */
    fun appendVersionCacheKey(cosUrl: String, expectedVersionCode: Int?): String {
        if (expectedVersionCode == null) return cosUrl
        return try {
            Uri.parse(cosUrl)
                .buildUpon()
                .appendQueryParameter("selrotec_apk_version", expectedVersionCode.toString())
                .build()
                .toString()
        } catch (e: Exception) {
            // On any parse or build failure the original URL is returned, so the download proceeds
            // without the cache key.
            Log.w(TAG, "📥 [DownloadAPK] Failed to append version cache key", e)
            cosUrl
        }
    }
}
