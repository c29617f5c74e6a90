/*
 * Checks the backend for a newer app build and returns its update info, or null when the server
 * reports the same or a lower version code. VersionCheckLambda is a suspending function of a
 * CoroutineScope whose invoke ignores the scope and delegates to checkVersion. checkVersion
 * resolves the API origin and reads and normalizes the device ANDROID_ID. It then builds a GET URL
 * with optional phone and userId, runs a blocking OkHttp call with 10-second timeouts, and parses
 * the JSON body with Gson. Every failure path logs and rethrows, so callers get an exception
 * rather than null on network, HTTP or parse errors.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.selrotec.data.remote.resolveApiBackendSettingsOrNull
import com.selrotec.util.UpdateManager
import com.google.gson.Gson
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.coroutines.CoroutineScope

/**
 * 检查服务端版本：上报 androidId，有手机号与 user ID 时一并上报。
 */
class VersionCheckLambda(
    private val context: Context,
    private val phone: String?,
    private val userId: String?,
    continuation: Any?,
) : suspend (CoroutineScope) -> UpdateManager.UpdateInfo? {
    /**
     * The scope argument is unused; the result comes entirely from checkVersion.
     */
    override suspend fun invoke(scope: CoroutineScope): UpdateManager.UpdateInfo? = checkVersion()

    /**
     * Returns UpdateInfo only when the server's versionCode exceeds 249, the code logged here as
     * the running build; equal or lower codes yield null, and HTTP, I/O or parse failures
     * propagate as exceptions.
     */
    suspend fun checkVersion(): UpdateManager.UpdateInfo? {
        // When no backend settings resolve, a fixed default origin is used instead.
        val settings = resolveApiBackendSettingsOrNull(context)
        val baseUrl = settings?.effectiveApiOrigin() ?: "https://backend.example/"
        // The slash added here is stripped again before the path is appended, so an origin with or
        // without a trailing slash ends up with exactly one slash before api/.
        val baseUrlWithSlash = if (!baseUrl.endsWith("/")) {
            "$baseUrl/"
        } else {
            baseUrl
        }
        
        // The start time is taken before the request is built, so the logged durations include
        // client setup as well as the call itself.
        val startTime = System.currentTimeMillis()
        Log.d("UpdateManager", "🔍 [UpdateCheck] ========== 开始版本检查 ==========")
        Log.d("UpdateManager", "🔍 [UpdateCheck] Base URL: '$baseUrlWithSlash'")
        Log.d("UpdateManager", "🔍 [UpdateCheck] 当前版本: 1.1.11 (249)")
        
        // 获取并规范化 Android ID
        val rawAndroidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // A null ANDROID_ID becomes an empty string, so the androidId parameter is still sent,
        // just empty; trimming and lowercasing make the same device always send one form of the
        // value.
        val androidId = rawAndroidId?.trim()?.lowercase() ?: ""
        
        Log.d("UpdateManager", "🔍 [UpdateCheck] Android ID (原始): ${rawAndroidId ?: "null"}")
        Log.d("UpdateManager", "🔍 [UpdateCheck] Android ID (规范化): $androidId")
        Log.d("UpdateManager", "🔍 [UpdateCheck] Android ID 长度: ${androidId.length}")
        
        // An empty ID does not stop the check; it only logs a warning that the gray-release list
        // may not match this device.
        if (androidId.isEmpty()) {
            Log.w("UpdateManager", "🔍 [UpdateCheck] ⚠️ Android ID 为空，灰度名单功能可能无法正常工作")
        }

        // 构建版本检查 URL，上报 androidId；有登录手机号与 user id 时一并上报
        val apiBaseUrl = baseUrlWithSlash.trim().removeSuffix("/")
        // Null or blank phone and userId both normalize to empty and are then left out of the
        // query.
        val phoneNorm = phone?.trim().orEmpty()
        val userIdNorm = userId?.trim().orEmpty()
        // Phone and userId are URL-encoded as UTF-8, while androidId is appended as read, after
        // trim and lowercase.
        val versionUrl = buildString {
            append(apiBaseUrl)
            append("/api/android/version?androidId=")
            append(androidId)
            if (phoneNorm.isNotEmpty()) {
                append("&phone=")
                append(URLEncoder.encode(phoneNorm, "UTF-8"))
            }
            if (userIdNorm.isNotEmpty()) {
                append("&userId=")
                append(URLEncoder.encode(userIdNorm, "UTF-8"))
            }
        }

        // Masks the phone for logging: for 12345678901 the log shows 123****8901.
        val phoneLog =
            if (phoneNorm.isNotEmpty()) {
                "${phoneNorm.take(3)}****${phoneNorm.takeLast(4)}"
            } else {
                "无（游客或未登录）"
            }
        Log.d("UpdateManager", "🔍 [UpdateCheck] 上报手机号: $phoneLog")
        Log.d("UpdateManager", "🔍 [UpdateCheck] 上报 user ID: ${userIdNorm.ifEmpty { "无（游客或未登录）" }}")
        // The logged URL carries only androidId, so phone and userId never appear in it.
        Log.d("UpdateManager", "🔍 [UpdateCheck] 请求 URL: $apiBaseUrl/api/android/version?androidId=$androidId")

        // A new client with 10-second connect and read timeouts is built on every check.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(versionUrl)
            .header("Accept", "application/json")
            .header("User-Agent", "Selrotec/1.0 (Android)")
            .build()

        return try {
            Log.d("UpdateManager", "🔍 [UpdateCheck] Executing request...")
            val response = client.newCall(request).execute()
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            
            Log.d("UpdateManager", "🔍 [UpdateCheck] Response code: ${response.code} (${duration}ms)")
            
            // A non-2xx status reads the error body for the log, then throws IOException, which
            // the outer catch logs again and rethrows.
            if (!response.isSuccessful) {
                val errorBody = response.body?.string() ?: "No error body"
                Log.e("UpdateManager", "🔍 [UpdateCheck] ❌ 服务器返回错误: ${response.code}")
                Log.e("UpdateManager", "🔍 [UpdateCheck] 错误响应体: $errorBody")
                Log.d("UpdateManager", "🔍 [UpdateCheck] ========== 版本检查失败 ==========")
                throw IOException("Server returned ${response.code}")
            }

            val body = response.body?.string() ?: ""
            Log.d("UpdateManager", "🔍 [UpdateCheck] 响应状态: 成功 (${response.code})")
            Log.d("UpdateManager", "🔍 [UpdateCheck] 响应体 (前500字符): ${body.take(500)}")
            
            try {
                // A body that does not map to UpdateInfo throws here; the inner catch logs the raw
                // body, then rethrows to the outer catch.
                val updateInfo = Gson().fromJson(body, UpdateManager.UpdateInfo::class.java)
                Log.d("UpdateManager", "🔍 [UpdateCheck] ========== 版本信息解析成功 ==========")
                Log.d("UpdateManager", "🔍 [UpdateCheck] 服务器版本号: ${updateInfo.versionCode}")
                Log.d("UpdateManager", "🔍 [UpdateCheck] 服务器版本名: ${updateInfo.versionName}")
                Log.d("UpdateManager", "🔍 [UpdateCheck] 下载地址: ${updateInfo.downloadUrl.take(100)}...")
                Log.d("UpdateManager", "🔍 [UpdateCheck] 强制更新: ${updateInfo.isForceUpdate}")
                Log.d("UpdateManager", "🔍 [UpdateCheck] 当前版本号: 249")
                Log.d("UpdateManager", "🔍 [UpdateCheck] 版本号差异: ${updateInfo.versionCode - 249}")
                
                // Example: a server versionCode of 251 returns the info with a logged difference
                // of 2; 249 returns null as up to date; 248 returns null with a warning that a
                // gray-release build or server misconfiguration may be involved.
                if (updateInfo.versionCode > 249) {
                    Log.d("UpdateManager", "🔍 [UpdateCheck] ✅ 发现新版本！")
                    Log.d("UpdateManager", "🔍 [UpdateCheck] 当前版本: 249 (1.1.11)")
                    Log.d("UpdateManager", "🔍 [UpdateCheck] 最新版本: ${updateInfo.versionCode} (${updateInfo.versionName})")
                    Log.d("UpdateManager", "🔍 [UpdateCheck] ========== 版本检查完成 ==========")
                    updateInfo
                } else if (updateInfo.versionCode == 249) {
                    Log.d("UpdateManager", "🔍 [UpdateCheck] ℹ️ 已是最新版本")
                    Log.d("UpdateManager", "🔍 [UpdateCheck] 当前版本: 249 (1.1.11)")
                    Log.d("UpdateManager", "🔍 [UpdateCheck] 服务器版本: ${updateInfo.versionCode} (${updateInfo.versionName})")
                    Log.d("UpdateManager", "🔍 [UpdateCheck] ========== 版本检查完成 ==========")
                    null
                } else {
                    Log.w("UpdateManager", "🔍 [UpdateCheck] ⚠️ 服务器返回的版本号低于当前版本")
                    Log.w("UpdateManager", "🔍 [UpdateCheck] 当前版本: 249 (1.1.11)")
                    Log.w("UpdateManager", "🔍 [UpdateCheck] 服务器版本: ${updateInfo.versionCode} (${updateInfo.versionName})")
                    Log.w("UpdateManager", "🔍 [UpdateCheck] 这可能表示您匹配到了灰度版本，或者服务器配置有误")
                    Log.d("UpdateManager", "🔍 [UpdateCheck] ========== 版本检查完成 ==========")
                    null
                }
            } catch (e: Exception) {
                Log.e("UpdateManager", "🔍 [UpdateCheck] ❌ JSON 解析失败", e)
                Log.e("UpdateManager", "🔍 [UpdateCheck] 响应体内容: $body")
                e.printStackTrace()
                throw e
            }
        } catch (e: Exception) {
            // Reached for request, status and parse failures alike; the duration is measured from
            // the same start time, and the exception is rethrown unchanged.
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            Log.e("UpdateManager", "🔍 [UpdateCheck] ❌ 请求失败 (耗时: ${duration}ms)")
            Log.e("UpdateManager", "🔍 [UpdateCheck] 错误类型: ${e::class.simpleName}")
            Log.e("UpdateManager", "🔍 [UpdateCheck] 错误信息: ${e.message}")
            e.printStackTrace()
            Log.d("UpdateManager", "🔍 [UpdateCheck] ========== 版本检查异常结束 ==========")
            throw e
        }
    }
}
