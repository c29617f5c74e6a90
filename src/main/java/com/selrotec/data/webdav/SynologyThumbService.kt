/*
 * Fetches thumbnails that a Synology FileStation server generates for files reached through the
 * current WebDAV account. isSynology probes candidate webapi addresses and caches, per account id,
 * whether one answered and which base it was. downloadThumbnail reuses that cached base or derives
 * one from the WebDAV URL, logs in for a session id, sends one warm-up list request for the parent
 * folder, then tries several thumbnail request variants over up to three passes. The session id,
 * probe results and per-host clients are shared state on this singleton, and clearCache resets all
 * of them except the client pool.
 */
package com.selrotec.data.webdav

import android.util.Log
import java.net.URLEncoder
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import unnamed.AppLogger
import unnamed.DebugLog
import unnamed.LogCategory

/**
 * 群晖 FileStation Web API 接入：从 WebDAV URL 推导 webapi 地址、登录并拉取群晖生成的缩略图。
 */
@Singleton
class SynologyThumbService @Inject constructor(
    private val accountStore: WebDAVAccountStore,
    @Named("WebDAVOkHttp") private val baseClient: OkHttpClient
) {
    /** 用于跳过证书验证的 OkHttpClient 缓存池 (按 Host 隔离) */
    private val insecureClients = mutableMapOf<String, OkHttpClient>()

    /**
     * Returns a client for the URL's scheme: https URLs get one client per host, created on first
     * use and reused afterwards; every other scheme uses the injected client.
     */
    private fun getClientForUrl(url: String): OkHttpClient {
        val urlLower = url.lowercase()
        return if (urlLower.startsWith("https")) {
            // A URL that cannot be parsed for its host falls back to the injected client instead
            // of throwing.
            val host = try { java.net.URL(url).host } catch (_: Exception) { return baseClient }
            synchronized(insecureClients) {
                insecureClients.getOrPut(host) { createInsecureClient() }
            }
        } else {
            baseClient
        }
    }

    /** Web API 探测结果缓存 */
    private val cachedIsSynology = mutableMapOf<String, Boolean>()
    /** 推导出的 WebAPI 地址缓存 */
    private val cachedWebapiBase = mutableMapOf<String, String>()
    /** 当前会话 SID: (accountId, sid) */
    private var cachedSid: Pair<String, String>? = null
    /** 防止并发探测的互斥锁 */
    private val probeMutex = kotlinx.coroutines.sync.Mutex()

    /** 验证某个 webapiBase 是否真的可用 */
    private suspend fun checkSynologyAPI(base: String): Boolean {
        // Reports true only when the request succeeds, the JSON has success set to true, and its
        // data object lists SYNO.FileStation.Thumb; any exception is logged and counts as false.
        return try {
            val requestUrl = "${base}query.cgi?api=SYNO.API.Info&version=1&method=query&query=SYNO.FileStation.Thumb"
            // Probing uses a copy of the client with 15 s connect and 20 s read timeouts, so a
            // dead candidate gives up within a bounded time and the next one can be tried.
            val client = getClientForUrl(requestUrl).newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder()
                .url(requestUrl)
                .get()
                .header("User-Agent", "SelrotecWebDAV/1.0")
                .build()

            client.newCall(request).await().use { response ->
                if (!response.isSuccessful) return false
                val body = withContext(Dispatchers.IO) { response.body?.string() } ?: return false
                val json = JSONObject(body)
                if (!json.optBoolean("success", false)) return false
                val data = json.optJSONObject("data") ?: return false
                data.has("SYNO.FileStation.Thumb")
            }
        } catch (e: Exception) {
            DebugLog.logDebug("checkSynologyAPI failed: ", e.message, TAG)
            AppLogger.log(LogCategory.WEBDAV, "", "isSynology=false\nAPI 探测失败: ${e.javaClass.simpleName}: ${e.message}" + "" + base)
            false
        }
    }

    /**
     * Letters and digits, including non-ASCII ones as judged by Char.isLetterOrDigit, are copied
     * unchanged; every other character is written as one percent sequence per UTF-8 byte, so a
     * three-byte character yields three sequences.
     */
    private fun customEncode(input: String): String {
        val sb = StringBuilder()
        for (c in input) {
            if ((c.isLetterOrDigit() || "".contains(c))) {
                sb.append(c)
            } else {
                // 对于非安全字符，将其转换为 UTF-8 字节进行编码
                c.toString().toByteArray(Charsets.UTF_8).forEach { byte ->
                    sb.append("%").append(String.format("", byte))
                }
            }
        }
        return sb.toString()
    }

    /** 
     * 创建一个不会验证 SSL 证书的 OkHttpClient。
     * 这样在自签名证书或证书不匹配的情况下也能跑通。 
     */
    private fun createInsecureClient(): OkHttpClient {
        return try {
            val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
                override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            })

            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustAllCerts, SecureRandom())

            baseClient.newBuilder()
                .sslSocketFactory(sslContext.socketFactory, trustAllCerts[0] as X509TrustManager)
                .hostnameVerifier { _, _ -> true }
                .build()
        } catch (e: Exception) {
            android.util.Log.w("SynologyThumb", "Failed to create insecure client", e)
            baseClient
        }
    }

    /** 登录获取 sid，失败时抛错 */
    private suspend fun loginIfNeeded(webapiBase: String, username: String, password: String, accountId: String): String {
        // 如果账号没变且已有 SID，直接返回
        cachedSid?.let { if (it.first == accountId) return it.second }

        val encodedUser = URLEncoder.encode(username, "UTF-8")
        val encodedPass = URLEncoder.encode(password, "UTF-8")
        val requestUrl = "${webapiBase}auth.cgi?api=SYNO.API.Auth&version=3&method=login" +
                "&account=$encodedUser&passwd=$encodedPass&session=FileStation&format=sid"

        getClientForUrl(requestUrl).newCall(
            Request.Builder().url(requestUrl).get()
                .header("User-Agent", "SelrotecWebDAV/1.0").build()
        ).await().use { response ->
            if (!response.isSuccessful) throw SynologyThumbError.LoginFailed
            val body = withContext(Dispatchers.IO) { response.body?.string() } ?: throw SynologyThumbError.LoginFailed
            val json = org.json.JSONObject(body)
            if (!json.optBoolean("success", false)) throw SynologyThumbError.LoginFailed
            val sid = json.optJSONObject("data")?.optString("", "")
            if (sid.isNullOrEmpty()) throw SynologyThumbError.LoginFailed
            cachedSid = Pair(accountId, sid)
            return sid
        }
    }

    /**
     * 获取缩略图数据。包含固定间隔重试逻辑。
     */
    suspend fun downloadThumbnail(remotePath: String, size: String = THUMB_SIZE): ByteArray {
        val account = accountStore.loadAccount() ?: throw SynologyThumbError.MissingAccount
        val accountId = account.id
        val baseUrl = account.baseURLString
        val password = accountStore.passwordForCurrentAccount() ?: throw SynologyThumbError.MissingCredentials
        // A base verified by isSynology takes precedence; without a probe the base is derived from
        // the WebDAV URL, and a URL that cannot be parsed throws InvalidURL.
        val apiBase = cachedWebapiBase[accountId] ?: webapiBase(baseUrl) ?: throw SynologyThumbError.InvalidURL
        
        val sid = loginIfNeeded(apiBase, account.username, password, accountId)
        val share = shareName(baseUrl)
        val path = thumbPath(remotePath, share)
        
        android.util.Log.d("SynologyThumb", "thumb path share=$share path=$path")
        AppLogger.log(LogCategory.WEBDAV, "", "share=$share\npath=$path")

        // 预热请求：先对父目录做一次 list 请求
        parentFolderPath(path)?.let { parent ->
            listParentFolder(apiBase, sid, parent)
        }

        val quotedPath = "\"" + path + "\""
        val encodedQuoted = customEncode(quotedPath)
        val encodedNoQuote = customEncode(path)
        
        // FileStation 探针：带双引号 v2 → 不带引号 v2 → 带双引号 v1
        val candidates = listOf(
            Pair(encodedQuoted, 2),
            Pair(encodedNoQuote, 2),
            Pair(encodedQuoted, 1)
        )

        // With RETRY_COUNT 3 and RETRY_INTERVAL_MS 4000, a failing path makes three passes with a
        // 4 s wait before the second and third, so about 8 s of waiting plus request time before
        // the error is thrown.
        for (attempt in 0 until RETRY_COUNT) {
            if (attempt > 0) {
                android.util.Log.d("SynologyThumb", "thumb 404 retry pass=${attempt + 1} wait $RETRY_INTERVAL_MS")
                AppLogger.log(LogCategory.WEBDAV, "", "pass=${attempt + 1}")
                delay(RETRY_INTERVAL_MS)
            }

            val data = requestThumbOnce(apiBase, sid, size, candidates)
            if (data != null) {
                android.util.Log.d("SynologyThumb", "thumb ok path=${path.take(60)} bytes=${data.size}")
                AppLogger.log(LogCategory.WEBDAV, "群晖缩略图 成功", "path=$path\nbytes=${data.size}")
                return data
            }
        }

        DebugLog.logWarning("thumb failed after $RETRY_COUNT retries path=", path, TAG)
        AppLogger.log(LogCategory.ERROR, "", "3次重试后仍无数据\npath=$path\nshare=$share")
        // The session may have expired or been logged out: the next thumbnail logs in again.
        cachedSid = null
        throw SynologyThumbError.EmptyResponse
    }

    private suspend fun requestThumbOnce(
        apiBase: String,
        sid: String,
        size: String,
        candidates: List<Pair<String, Int>>
    ): ByteArray? {
        // Returns on the first successful, non-empty body; a 404 is only logged, and other
        // statuses or exceptions silently move on to the next candidate; null means every
        // candidate failed.
        for ((encodedPath, version) in candidates) {
            val thumbUrl = "${apiBase}entry.cgi?api=SYNO.FileStation.Thumb&version=$version&method=get" +
                    "&path=$encodedPath&size=$size" +
                    "" + sid

            try {
                getClientForUrl(thumbUrl).newCall(
                    Request.Builder().url(thumbUrl).get()
                        .header("User-Agent", "SelrotecWebDAV/1.0").build()
                ).await().use { resp ->
                    if (resp.isSuccessful) {
                        val data = withContext(Dispatchers.IO) { resp.body?.bytes() }
                        if (data != null && data.isNotEmpty()) return data
                    } else if (resp.code == 404) {
                        android.util.Log.d("SynologyThumb", "thumb 404 try next path=${encodedPath.take(80)} version=$version")
                    }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                DebugLog.logDebug("thumb cancelled path=", encodedPath.take(60), TAG)
                throw e
            } catch (e: Exception) {
                DebugLog.logDebug("thumb error try next: ", e.message, TAG)
            }
        }
        return null
    }

    /** 对 Call 进行协程挂起支持 */
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) {
                // If the coroutine is cancelled while the response is being delivered, the
                // response is closed instead of leaked.
                cont.resume(response, onCancellation = { response.close() })
            }
            override fun onFailure(call: Call, e: java.io.IOException) {
                // After cancellation the continuation is already finished, so the failure caused
                // by cancel() is ignored rather than resumed a second time.
                if (!cont.isCancelled) cont.resumeWithException(e)
            }
        })
    }

    /** 清除缓存状态 */
    fun clearCache() {
        // The per-host client pool is left as it is; only probe results, derived bases and the
        // session id are reset.
        cachedIsSynology.clear()
        cachedWebapiBase.clear()
        cachedSid = null
    }

    /**
     * 获取当前账号是否为群晖（仅查缓存，不阻塞）
     */
    fun isSynologyCurrentAccount(): Boolean {
        // Only reads the cache, so an account that has never been probed reports false.
        val accountId = accountStore.loadAccount()?.id ?: return false
        return cachedIsSynology[accountId] ?: false
    }

    /**
     * 探测当前账号是否为群晖，并缓存可用的 Web API 地址。
     */
    suspend fun isSynology(): Boolean = probeMutex.withLock {
        val acc = accountStore.loadAccount() ?: return@withLock false
        val accountId = acc.id
        val baseUrl = acc.baseURLString
        
        // Both true and false are cached, so a failed probe is not repeated until clearCache runs.
        cachedIsSynology[accountId]?.let { return@withLock it }

        val candidates = mutableListOf<String>()
        val urlObj = try { java.net.URL(baseUrl) } catch (_: Exception) { null }
        
        if (urlObj != null) {
            val proto = urlObj.protocol
            val host = urlObj.host
            val basePort = urlObj.port
            val defaultWebApiPort = if (proto == "https") 5001 else 5000
            
            // An address entered in the form is tried first and normalised to end with a slash so
            // that query.cgi can be appended directly.
            accountStore.loadFormData().synologyWebApiUrl.takeIf { it.isNotEmpty() }?.let {
                candidates.add(if (it.endsWith("/")) it else "$it/")
            }
            
            candidates.add("$proto://$host:$defaultWebApiPort/webapi/")
            // Example: an http account on port 5005 yields http on 5000, http on 5005, then https
            // on 5001, in that order.
            if (basePort != -1 && basePort != defaultWebApiPort) {
                candidates.add("$proto://$host:$basePort/webapi/")
            }
            
            // An https account never falls back to plain http, which would send the password in clear.
            if (proto == "http") {
                candidates.add("https://$host:5001/webapi/")
            }
        } else {
            webapiBase(baseUrl)?.let { candidates.add(it) }
        }

        if (candidates.isEmpty()) {
            android.util.Log.d("SynologyThumb", "isSynology=false: 无法推导 Web API 地址 baseURL=$baseUrl")
            AppLogger.log(LogCategory.WEBDAV, "", "原因: 无法推导 Web API 地址\nbaseURL=${baseUrl.take(80)}")
            cachedIsSynology[accountId] = false
            return@withLock false
        }

        // distinct drops repeats, for instance a form address equal to the default one, so no base
        // is probed twice.
        val distinctCandidates = candidates.distinct()
        var verifiedBase: String? = null
        for (base in distinctCandidates) {
            android.util.Log.d("SynologyThumb", "正在探测候选 API: $base")
            if (checkSynologyAPI(base)) {
                android.util.Log.i("SynologyThumb", "探测成功锁定 API: $base")
                verifiedBase = base
                break
            }
            android.util.Log.w("SynologyThumb", "" + base)
        }

        val ok = verifiedBase != null
        cachedIsSynology[accountId] = ok
        if (ok) {
            cachedWebapiBase[accountId] = verifiedBase!!
            android.util.Log.d("SynologyThumb", "isSynology=true webapiBase=$verifiedBase")
            AppLogger.log(LogCategory.WEBDAV, "群晖探测 (成功)", "webapiBase=$verifiedBase" + "" + distinctCandidates.size + "")
        } else {
            android.util.Log.d("SynologyThumb", "isSynology=false: 所有测试候选地址全部失败。")
            AppLogger.log(LogCategory.WEBDAV, "", "" + distinctCandidates.joinToString("\n"))
        }
        ok
    }

    /** 预热探测：对路径的上一层做一次 List 列表请求 */
    private suspend fun listParentFolder(webapiBase: String, sid: String, parentPath: String) {
        try {
            val quotedPath = "\"$parentPath\""
            val filterdPath = customEncode(quotedPath)
            
            val requestUrl = "${webapiBase}entry.cgi?api=SYNO.FileStation.List&version=2&method=list" +
                    "&folder_path=$filterdPath" +
                    "" + sid
                    
            getClientForUrl(requestUrl).newCall(
                Request.Builder().url(requestUrl).get()
                    .header("User-Agent", "SelrotecWebDAV/1.0").build()
            ).await().use { response ->
                android.util.Log.d("SynologyThumb", "List parent folder_path=$parentPath status=${response.code}")
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            DebugLog.logDebug("List parent cancelled path=", parentPath, TAG)
            throw e
        } catch (e: Exception) {
            android.util.Log.d("SynologyThumb", "List parent failed path=$parentPath error=${e.message}")
        }
    }

    /**
     * Example: "/photo/a/b.jpg" splits into photo, a and b.jpg, giving "/photo/a"; "/b.jpg" has
     * one part and gives null; empty segments from repeated slashes are dropped first.
     */
    private fun parentFolderPath(path: String): String? {
        val trimmed = path.trim(*charArrayOf())
        val parts = trimmed.split("/").filter { it.isNotEmpty() }
        if (parts.size <= 1) return null
        return "/" + parts.dropLast(1).joinToString("/")
    }

    companion object {
        private const val TAG = "SynologyThumb"
        /**
         * Default for the size parameter of downloadThumbnail and the value placed in the
         * request's size field.
         */
        private const val THUMB_SIZE = "large"
        private const val RETRY_COUNT = 3
        private const val RETRY_INTERVAL_MS = 4000L

        /** 是否为重量级图片格式（按扩展名判断） */
        fun isHeavyImageFormat(pathOrFileName: String): Boolean {
            val ext = pathOrFileName.substringAfterLast("").lowercase()
            return ext in listOf("", "", "", "", "", "", "", "", "", "")
        }

        /**
         * Example: port 5006 becomes 5001 and 5005 becomes 5000; a URL without a port gets 5001
         * for https and 5000 otherwise; any other explicit port is kept. A missing host or an
         * unparseable URL gives null.
         */
        fun webapiBase(webdavBaseURL: String): String? {
            val url = try { java.net.URL(webdavBaseURL) } catch (e: Exception) { return null }
            val proto = url.protocol ?: return null
            val host = url.host?.takeIf { it.isNotEmpty() } ?: return null
            
            val port = when (url.port) {
                -1 -> if (proto == "https") 5001 else 5000
                5005 -> 5000
                5006 -> 5001
                else -> url.port
            }
            return "$proto://$host:$port/webapi/"
        }

        /**
         * 解析群晖「共享文件夹名」；取 URL 路径的尾段。
         * 若 URL 没有路径（如仅 host），返回 null 表示用根目录与远程路径拼接。
         */
        fun shareName(webdavBaseURL: String): String? {
            // Returns the last path segment, null when the URL has no path or cannot be parsed.
            val path = try { java.net.URL(webdavBaseURL).path } catch (e: Exception) { return null }
            val trimmed = path.trim(*charArrayOf())
            if (trimmed.isEmpty()) return null
            return trimmed.split("/").lastOrNull()?.takeIf { it.isNotEmpty() }
        }

        /** 远程路径 -> FileStation 的 path 参数（若有共享文件夹名则拼成 /share/相对路径） */
        fun thumbPath(remotePath: String, shareName: String?): String {
            val rel = remotePath.trim(*charArrayOf())
            return when {
                rel.isEmpty() -> if (shareName == null) "/" else "/$shareName"
                !shareName.isNullOrEmpty() -> "/$shareName/$rel"
                else -> "/$rel"
            }
        }
    }
}
