/*
 * Collects log entries, device runtime figures and session state into a JSON report and posts it
 * to the backend's support diagnostics endpoint with a bearer session token. uploadNetworkLogs
 * resolves the endpoint, obtains the token, has makePayload build the nested Payload, serializes
 * it with Gson and turns the HTTP reply into a DiagnosticUploadResult or an exception. Entry
 * titles and details, the report reason and the last-crash text pass through redactText before
 * they are sent. buildClipboardPreamble reads the same session flows, device info and last-crash
 * file but returns a plain-text summary and makes no network call.
 */
package com.selrotec.data.network

import android.content.Context
import android.os.Build
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.google.gson.GsonBuilder
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.AppUtils
import unnamed.LogEntry
import unnamed.SubscriptionManager
import unnamed.SyncEngine
import unnamed.UserAuthManager

@Singleton
class DiagnosticUploadService @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
    private val client: OkHttpClient,
    private val deviceAuthManager: DeviceAuthManager,
    private val userAuthManager: UserAuthManager,
    private val subscriptionManager: SubscriptionManager,
    private val syncEngine: SyncEngine,
    private val apiBackendSettings: ApiBackendSettings
) {

    /**
     * Outcome of a successful upload: the HTTP status and a receipt taken from the reply, or a
     * fallback text when the reply has no usable field.
     */
    data class DiagnosticUploadResult(
        val statusCode: Int,
        val receipt: String
    )

    /**
     * Gson is built without a naming policy, so these property names are the JSON keys the server
     * receives.
     */
    data class Payload(
        val createdAt: String,
        val apiBaseURL: String,
        val app: AppInfo,
        val device: DeviceInfo,
        val switches: Switches,
        val auth: AuthInfo,
        val runtime: RuntimePayload?,
        val session: SessionPayload?,
        val reportReason: String,
        val lastUncaught: String?,
        val crash: Map<String, Any>?,
        val entries: List<Entry>
    ) {
        data class AppInfo(val bundleId: String, val version: String, val build: String)
        data class DeviceInfo(val model: String, val systemName: String, val systemVersion: String, val locale: String, val timeZone: String)
        data class Switches(val debugSwitch: Boolean, val debugFeaturesEnabled: Boolean, val supportToolsEnabled: Boolean)
        /**
         * Carries only whether a token exists and its length, never the token; makePayload always
         * sets both CF flags to false.
         */
        data class AuthInfo(
            val hasSessionToken: Boolean,
            val sessionTokenLen: Int,
            val cfAccessClientIdConfigured: Boolean,
            val cfAccessClientSecretConfigured: Boolean
        )
        data class Entry(val ts: String, val kind: String, val title: String, val details: String?)

        data class RuntimePayload(
            val javaHeapMaxMb: Double,
            val javaHeapUsedMb: Double,
            val nativeHeapMb: Double?,
            val sysAvailMb: Long?,
            val sysTotalMb: Long?,
            val sysLowMemory: Boolean?,
            val screenWidthPx: Int,
            val screenHeightPx: Int,
            val densityDpi: Int,
            val abis: String,
            val sdkInt: Int,
            val securityPatch: String?,
            val isLowRamDevice: Boolean?,
            val buildType: String,
            val isBeta: Boolean
        )

        data class SessionPayload(
            val accountLoggedIn: Boolean,
            val subscriptionIsPro: Boolean,
            val syncEngineBusy: Boolean
        )
    }

    /**
     * Any field may be missing from the reply; uploadNetworkLogs uses the first non-null one.
     */
    data class Response(
        val id: String?,
        val receipt: String?,
        val message: String?
    )

    // 脱敏：请求头中的令牌、Bearer、CF 密钥、JWT 与密码
    private fun redactText(text: String): String {
        /**
         * Header rules run first and keep the matched header name through $1, so "X-Device-Token:
         * abc" becomes "X-Device-Token: <redacted>". The generic bearer rule then cannot re-match
         * "Bearer <redacted>" because '<' is outside its character class. JWTs are caught anywhere
         * by their three dot-joined segments, and the password rule stops at '&' or whitespace, so
         * "a=1&password=xyz&b=2" becomes "a=1&password=<redacted>&b=2".
         */
        return text
            .replace(Regex("(?i)(x-selrotec-user-access-token|x-device-token|x-session-token|x-access-token|x-refresh-token):\\s*[^\\n\\r]+"), "$1: <redacted>")
            .replace(Regex("(?i)authorization: bearer\\s+[^\\n\\r]+"), "Authorization: Bearer <redacted>")
            .replace(Regex("(?i)bearer\\s+[A-Za-z0-9\\-\\._~\\+\\/]+=*"), "Bearer <redacted>")
            .replace(Regex("(?i)cf-access-client-secret:\\s*[^\\n\\r]+"), "CF-Access-Client-Secret: <redacted>")
            .replace(Regex("eyJ[A-Za-z0-9_\\-]+\\.[A-Za-z0-9_\\-]+\\.[A-Za-z0-9_\\-]+"), "<jwt:redacted>")
            .replace(Regex("(?i)password=([^&\\s]+)"), "password=<redacted>")
    }

    /**
     * Runs on the IO dispatcher because the call below blocks. Throws on a non-2xx status or an
     * HTML reply; limit caps how many entries from the end of the list are sent.
     */
    suspend fun uploadNetworkLogs(
        entries: List<LogEntry>,
        reportReason: String,
        limit: Int = 1000,
        crash: Map<String, Any>? = null
    ): DiagnosticUploadResult = withContext(Dispatchers.IO) {
        val baseURLString = apiBackendSettings.effectiveApiOrigin().let { if (it.endsWith("/")) it else "$it/" }
        val endpoint = baseURLString + (if (baseURLString.endsWith("/")) "api/support/diagnostics" else "/api/support/diagnostics")

        // This token goes in the Authorization header; makePayload asks for it again only to
        // report its length.
        val sessionToken = deviceAuthManager.ensureSessionToken()

        val payload = makePayload(
            entries = entries,
            reportReason = reportReason,
            limit = limit,
            apiBaseURL = baseURLString,
            context = appContext,
            crash = crash
        )

        val gson = GsonBuilder().disableHtmlEscaping().create()
        val jsonStr = gson.toJson(payload)
        val requestBody = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url(endpoint)
            .post(requestBody)
            .header("Authorization", "Bearer $sessionToken")
            .build()

        // use closes the response after the block; the body is read once, and a null body becomes
        // "".
        client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string() ?: ""

            if (!response.isSuccessful) {
                // Only four gateway-style codes get a name; a 404, for example, is reported as
                // "HTTP 404".
                val reason = when (response.code) {
                    500 -> "Internal Server Error"
                    502 -> "Bad Gateway"
                    503 -> "Service Unavailable"
                    504 -> "Gateway Timeout"
                    else -> "HTTP ${response.code}"
                }

                // Caps the body at 500 characters plus "...", so an 800-character error page
                // yields 503 characters.
                val bodySnippet = if (responseBody.length > 500) responseBody.take(500) + "..." else responseBody
                throw Exception("上传失败 (${reason})\n$bodySnippet")
            }

            // A 2xx reply can still be an HTML interception page. The doctype test ignores case
            // after trimming, while the "cloudflare access" test matches only that lowercase text.
            if (responseBody.trim().startsWith("<!doctype html", ignoreCase = true) || responseBody.contains("cloudflare access")) {
                throw Exception("上传失败：服务器返回了 HTML（疑似 Cloudflare 拦截），请联系管理员。")
            }

            try {
                val responseObj = gson.fromJson(responseBody, Response::class.java)
                // Preference order is id, then receipt, then message, then "ok".
                val receipt = responseObj.id ?: responseObj.receipt ?: responseObj.message ?: "ok"
                return@use DiagnosticUploadResult(response.code, receipt)
            } catch (e: Exception) {
                // Reached when the body is not the expected JSON: the raw body, cut to 200
                // characters, becomes the receipt, or "ok" when it is empty.
                return@use DiagnosticUploadResult(response.code, responseBody.takeIf { it.isNotEmpty() }?.take(200) ?: "ok")
            }
        }
    }

    private fun makePayload(
        entries: List<LogEntry>,
        reportReason: String,
        limit: Int,
        apiBaseURL: String,
        context: Context,
        crash: Map<String, Any>?
    ): Payload {
        // With the X pattern letter and a UTC zone the timestamp ends in "Z", e.g.
        // "…T08:05:03.120Z".
        val isoFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        // takeLast keeps the final limit entries: 1500 entries with limit 1000 drop the first 500.
        // Titles are cut to 600 and details to 4000 characters before redaction.
        val dtos = entries.takeLast(limit).map { entry ->
            Payload.Entry(
                ts = isoFormatter.format(entry.timestamp),
                kind = entry.kind.name.lowercase(),
                title = redactText(entry.title.take(600)),
                details = entry.details?.take(4000)?.let { redactText(it) }
            )
        }

        // 只上报令牌长度，不上报令牌本身
        val tokenLen = try {
            // Blocks the current IO thread until the token call finishes; a null token or any
            // exception reports length 0, which also makes hasSessionToken false.
            runBlocking(EmptyCoroutineContext) { deviceAuthManager.ensureSessionToken() }?.length ?: 0
        } catch (_: Exception) {
            0
        }

        val di = AppUtils.collectDeviceInfo(context)
        // 上一次运行留下的未捕获崩溃摘要；读取失败时忽略
        val lastUncaughtCrashDiagnostics: String? = try {
            // Crash summary from a previous run; a missing or zero-length file gives null, and the
            // text is capped at 12,000 characters.
            val f = File(context.applicationContext.filesDir, "diagnostics/last_crash.txt")
            if (!f.exists() || f.length() == 0L) null else f.readText().take(12_000)
        } catch (_: Exception) {
            null
        }

        // buildType and isBeta are fixed here rather than read from the build.
        val runtime = Payload.RuntimePayload(
            javaHeapMaxMb = di.javaHeapMaxMb,
            javaHeapUsedMb = di.javaHeapUsedMb,
            nativeHeapMb = di.nativeHeapMb,
            sysAvailMb = di.sysAvailMb,
            sysTotalMb = di.sysTotalMb,
            sysLowMemory = di.sysLowMemory,
            screenWidthPx = di.screenWidthPx,
            screenHeightPx = di.screenHeightPx,
            densityDpi = di.densityDpi,
            abis = di.abis,
            sdkInt = di.sdkInt,
            securityPatch = Build.VERSION.SECURITY_PATCH,
            isLowRamDevice = di.isLowRamDevice,
            buildType = "release",
            isBeta = false
        )

        // Reads each flow's current value once, so the report reflects state at the moment the
        // payload is built.
        val session = Payload.SessionPayload(
            accountLoggedIn = userAuthManager.loggedInFlow.value,
            subscriptionIsPro = subscriptionManager.stateFlow.value.isPro,
            syncEngineBusy = syncEngine.isBusyFlow.value
        )

        // App identity and switches are constants; only device, runtime, session and auth values
        // vary per call.
        return Payload(
            createdAt = isoFormatter.format(Date()),
            apiBaseURL = apiBaseURL,
            app = Payload.AppInfo(
                bundleId = "com.selrotec",
                version = "1.1.11",
                build = "249"
            ),
            device = Payload.DeviceInfo(
                model = Build.MODEL,
                systemName = "Android",
                systemVersion = Build.VERSION.RELEASE,
                locale = Locale.getDefault().toString(),
                timeZone = TimeZone.getDefault().id
            ),
            switches = Payload.Switches(
                debugSwitch = false,
                debugFeaturesEnabled = false,
                supportToolsEnabled = true
            ),
            auth = Payload.AuthInfo(
                hasSessionToken = tokenLen > 0,
                sessionTokenLen = tokenLen,
                cfAccessClientIdConfigured = false,
                cfAccessClientSecretConfigured = false
            ),
            runtime = runtime,
            session = session,
            reportReason = redactText(reportReason.trim().take(2000)),
            lastUncaught = lastUncaughtCrashDiagnostics?.take(12_000)?.let { redactText(it) },
            crash = crash,
            entries = dtos
        )
    }

    /**
     * Produces a plain-text runtime snapshot for the clipboard. Unlike the upload path it applies
     * no redaction, does no token lookup and sends nothing.
     */
    fun buildClipboardPreamble(reportReason: String): String {
        val loggedIn = userAuthManager.loggedInFlow.value
        val isPro = subscriptionManager.stateFlow.value.isPro
        val busy = syncEngine.isBusyFlow.value

        // Same file and 12,000-character cap as in makePayload; read errors give null.
        val lastUncaught: String? = try {
            val f = File(appContext.applicationContext.filesDir, "diagnostics/last_crash.txt")
            if (!f.exists() || f.length() == 0L) null else f.readText().take(12_000)
        } catch (_: Exception) {
            null
        }

        return buildString {
            appendLine("── Runtime snapshot ──")
            val di = AppUtils.collectDeviceInfo(appContext)
            appendLine(
                "Java heap: used=${di.javaHeapUsedMb}MB / max=${di.javaHeapMaxMb}MB, native≈${di.nativeHeapMb}MB"
            )
            appendLine(
                "System RAM: avail=${di.sysAvailMb}MB / total=${di.sysTotalMb}MB, lowMemory=${di.sysLowMemory}, lowRamDevice=${di.isLowRamDevice}"
            )
            appendLine(
                "Display: ${di.screenWidthPx}x${di.screenHeightPx} @${di.densityDpi}dpi"
            )
            appendLine(
                "ABI: ${di.abis} | SDK=${di.sdkInt} | securityPatch=${Build.VERSION.SECURITY_PATCH ?: "n/a"}"
            )
            appendLine("Build: release, isBeta=false")
            appendLine("Session: accountLoggedIn=$loggedIn, subscription.isPro=$isPro, syncBusy=$busy")
            // isNullOrBlank also skips a file that holds only whitespace.
            if (!lastUncaught.isNullOrBlank()) {
                appendLine()
                appendLine("── Last uncaught (previous run) ──")
                appendLine(lastUncaught)
            }
        }.let { base ->
            val reason = reportReason.trim()
            // The reason is trimmed and appended only when non-empty: "  app froze " adds a
            // section ending in "app froze", while "   " leaves the snapshot unchanged.
            if (reason.isEmpty()) base else "$base\n── 用户上报原因 ──\n$reason\n"
        }
    }
}
