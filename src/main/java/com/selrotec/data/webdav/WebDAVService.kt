/*
 * Talks to a WebDAV server over OkHttp using the account and Authorization header held in
 * WebDAVAccountStore. downloadFile streams a whole file to disk with progress callbacks,
 * downloadPartialRange fetches only a leading byte range, and list runs a PROPFIND and turns the
 * Multi-Status XML into WebDAVItem values through parseMultiStatus and buildItem. All three first
 * load credentials, then join the base URL and the trimmed remote path, then pick an OkHttpClient
 * with getClientForUrl. That client is cached per host for https and shared for http. Requests are
 * bridged into coroutines by the private Call.await, and blocking body reads are moved onto
 * Dispatchers.IO.
 */
package com.selrotec.data.webdav

import android.util.Log
import android.util.Xml
import com.selrotec.data.model.WebDAVItem
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.net.URL
import java.net.URLDecoder
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.xmlpull.v1.XmlPullParser
import unnamed.AppLogger
import unnamed.LogCategory

/**
 * Being a singleton, the client caches below are shared by every caller that gets this service
 * injected.
 */
@Singleton
class WebDAVService
    /**
     * The named qualifier picks the OkHttpClient bound as "WebDAVOkHttp". Clients for https hosts
     * are derived from it with newBuilder, so they keep its timeouts and interceptors.
     */
    @Inject
    constructor(
        private val accountStore: WebDAVAccountStore,
        @Named("WebDAVOkHttp") private val baseClient: OkHttpClient,
    ) {
        // 共享复用的非 https 客户端（无需 TLS 配置）
        @Volatile
        private var cachedHttpClient: OkHttpClient? = null

        // https 客户端按主机名缓存
        private val insecureClients = mutableMapOf<String, OkHttpClient>()

        // Suspends until the whole body has been written to localFile, or throws. It throws
        // MissingCredentials before any network work, HttpStatus for a non-2xx reply, and any
        // IOException that await passes on from OkHttp.
        suspend fun downloadFile(
            remotePath: String,
            localFile: File,
            onProgress: suspend (downloaded: Long, total: Long, speed: Float, remainingTime: String) -> Unit =
                { _, _, _, _ -> },
        ) {
            // Both the stored account and the header must be present; if either is null the call
            // fails before a request is built.
            val account = accountStore.loadAccount() ?: throw WebDAVError.MissingCredentials
            val authHeader = accountStore.authorizationHeader() ?: throw WebDAVError.MissingCredentials

            val baseURL =
                if (account.baseURLString.endsWith("/")) {
                    account.baseURLString
                } else {
                    "${account.baseURLString}/"
                }
            // Only leading and trailing slashes are stripped, so "/docs/a.txt/" becomes
            // "docs/a.txt". Inner characters are passed to OkHttp unchanged.
            val normalizedRemotePath = remotePath.trim(*charArrayOf('/'))
            val fullURL = "${baseURL}${normalizedRemotePath}"

            val client = getClientForUrl(fullURL)

            // Asking for identity encoding stops OkHttp from transparently gunzipping the body.
            // The reported contentLength then matches the bytes actually written, which the
            // progress and remaining-time figures depend on.
            val downloadRequest =
                Request
                    .Builder()
                    .url(fullURL)
                    .get()
                    .header("Authorization", authHeader)
                    .header("User-Agent", "SelrotecWebDAV/1.0")
                    .header("Connection", "close")
                    .header("Accept-Encoding", "identity")
                    .build()

            val fileName = normalizedRemotePath.substringAfterLast('/')
            val downloadStartTime = System.currentTimeMillis()
            val request = downloadRequest
            AppLogger.log(
                LogCategory.WEBDAV,
                "⬇️ 开始下载 $fileName",
                "url=$fullURL"
            )
            Log.d("WebDAVService", "WebDAV GET: $fullURL")
            // Suspends without blocking the calling thread. If the coroutine is cancelled, the
            // OkHttp call is cancelled too.
            val response = client.newCall(request).await()

            // use closes the response on every exit path, including the HttpStatus throw below.
            response.use { resp ->
                val connectTimeMs = System.currentTimeMillis() - downloadStartTime
                // OkHttp reports -1 when the server sent no Content-Length. That -1 is then passed
                // to onProgress as the total, and no remaining time is computed.
                val contentLength = resp.body?.contentLength() ?: -1L
                val contentLengthStr = if (contentLength > 0) formatBytes(contentLength) else "unknown"
                Log.d("WebDAVService", "WebDAV response $fileName: ${resp.code} size=$contentLengthStr connectMs=$connectTimeMs")
                AppLogger.log(
                    LogCategory.WEBDAV,
                    "$fileName ${resp.code} ($contentLengthStr)",
                    "connectMs=$connectTimeMs"
                )

                if (!resp.isSuccessful) {
                    // string() reads the whole error body and blocks, so it runs on the IO
                    // dispatcher. Only the first 500 characters are logged, but the full text goes
                    // into the exception.
                    val bodyText = withContext(Dispatchers.IO) { resp.body?.string() }
                    AppLogger.log(
                        LogCategory.ERROR,
                        "$fileName ${resp.code}",
                        bodyText?.take(500)
                    )
                    throw WebDAVError.HttpStatus(resp.code, bodyText)
                }

                withContext(Dispatchers.IO) {
                    // With no body the method returns without opening localFile, so an existing
                    // file there is left as it was.
                    val body = resp.body ?: return@withContext
                    var downloaded = 0L
                    // localFile is truncated and rewritten from the start, so a download never
                    // resumes from an earlier partial file.
                    body.byteStream().use { input ->
                        localFile.outputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                downloaded += read
                                val elapsedMs = System.currentTimeMillis() - downloadStartTime
                                // Speed is the average in bytes per second since the request
                                // started, connect time included. For example, 512000 bytes after
                                // 2000 ms gives 256000.
                                val speed = if (elapsedMs > 0) downloaded * 1000f / elapsedMs else 0f
                                // The remaining bytes are divided by the average speed and
                                // truncated to whole seconds. With 1000000 total, 500000 done and
                                // a speed of 250000, this yields "2s".
                                val remainingTime =
                                    if (contentLength > 0 && speed > 0f) {
                                        "${((contentLength - downloaded) / speed).toLong()}s"
                                    } else {
                                        ""
                                    }
                                // Runs after every buffer read with no throttling and stays on the
                                // IO dispatcher. A slow callback therefore slows the copy, and a
                                // callback that touches UI must switch context itself.
                                onProgress(downloaded, contentLength, speed, remainingTime)
                            }
                        }
                    }
                    Log.d("WebDAVService", "WebDAV download done $fileName: ${formatBytes(downloaded)} / $contentLengthStr")
                }
            }
        }

        /**
         * 拉取文件前 N 字节（默认 256KB）。
         * @return 服务器是否支持 Range（true 表示本地只有部分内容）
         */
        suspend fun downloadPartialRange(
            remotePath: String,
            localFile: File,
            rangeBytes: Int = 256 * 1024,
        ): Boolean {
            // The credential and URL steps are the same as in downloadFile. The same errors are
            // thrown before any request.
            val account = accountStore.loadAccount() ?: throw WebDAVError.MissingCredentials
            val authHeader = accountStore.authorizationHeader() ?: throw WebDAVError.MissingCredentials

            val baseURL =
                if (account.baseURLString.endsWith("/")) {
                    account.baseURLString
                } else {
                    "${account.baseURLString}/"
                }
            val normalizedRemotePath = remotePath.trim(*charArrayOf('/'))
            val fullURL = "${baseURL}${normalizedRemotePath}"

            val client = getClientForUrl(fullURL)

            // The Range end is inclusive, so the default 262144 bytes becomes "bytes=0-262143".
            // Unlike downloadFile, this request does not set Accept-Encoding.
            val partialRequest =
                Request
                    .Builder()
                    .url(fullURL)
                    .get()
                    .header("Authorization", authHeader)
                    .header("Range", "bytes=0-${rangeBytes - 1}")
                    .header("User-Agent", "SelrotecWebDAV/1.0")
                    .header("Connection", "close")
                    .build()

            val fileName = normalizedRemotePath.substringAfterLast('/')
            val startTime = System.currentTimeMillis()
            val request = partialRequest
            Log.d("WebDAVService", "WebDAV GET Range: $fullURL (0-${rangeBytes - 1})")
            val response = client.newCall(request).await()

            response.use { resp ->
                val connectTimeMs = System.currentTimeMillis() - startTime
                Log.d("WebDAVService", "WebDAV Range response $fileName: ${resp.code} connectMs=$connectTimeMs")

                // Only 206 Partial Content counts as success. A 200 full reply from a server that
                // ignores Range, or any error status, returns false without writing localFile and
                // without throwing.
                if (resp.code != 206) {
                    return false
                }

                withContext(Dispatchers.IO) {
                    // The 206 body is written as the server sent it. If the body is null, nothing
                    // is written but the method still returns true.
                    resp.body?.byteStream()?.use { input ->
                        localFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                }
                return true
            }
        }

        // Returns the immediate members of the collection at path, relative to the account's base
        // path, with the collection's own entry left out.
        suspend fun list(path: String): List<WebDAVItem> {
            val account = accountStore.loadAccount() ?: throw WebDAVError.MissingCredentials
            val authHeader = accountStore.authorizationHeader() ?: throw WebDAVError.MissingCredentials

            val baseURL =
                if (account.baseURLString.endsWith("/")) {
                    account.baseURLString
                } else {
                    "${account.baseURLString}/"
                }
            val normalized = path.trim(*charArrayOf('/'))
            val fullURL = if (normalized.isEmpty()) baseURL else "$baseURL${normalized}/"

            val client = getClientForUrl(fullURL)

            // Asks only for the four properties that parseMultiStatus reads; other properties in
            // the reply are ignored.
            val xml = """<?xml version="1.0" encoding="utf-8" ?>
<D:propfind xmlns:D="DAV:">
  <D:prop>
    <D:displayname/>
    <D:getcontentlength/>
    <D:getlastmodified/>
    <D:resourcetype/>
  </D:prop>
</D:propfind>"""

            val mediaType = "application/xml; charset=utf-8".toMediaType()
            val propfindRequest =
                Request
                    .Builder()
                    .url(fullURL)
                    .method("PROPFIND", xml.toRequestBody(mediaType))
                    .header("Depth", "1")
                    .header("Authorization", authHeader)
                    .header("User-Agent", "SelrotecWebDAV/1.0")
                    .header("Connection", "close")
                    .build()

            val startTime = System.currentTimeMillis()
            AppLogger.log(
                LogCategory.WEBDAV,
                "PROPFIND $fullURL",
                buildString {
                    append("path='$path'\n")
                    append("baseURL=$baseURL\n")
                    append("fullUrl=$fullURL")
                }
            )
            Log.d("WebDAVService", "WebDAV PROPFIND: $fullURL")
            try {
                val response = client.newCall(propfindRequest).await()

                response.use { resp ->
                    val elapsed = System.currentTimeMillis() - startTime
                    // A 207 Multi-Status reply falls inside OkHttp's 2xx success range. Anything
                    // else is logged with a truncated body and thrown as HttpStatus.
                    if (!resp.isSuccessful && resp.code != 207) {
                        val bodyText = withContext(Dispatchers.IO) { resp.body?.string() }
                        AppLogger.log(
                            LogCategory.ERROR,
                            "PROPFIND 失败 HTTP ${resp.code} (${elapsed}",
                            "url=$fullURL\nbody=${bodyText?.take(500)}"
                        )
                        throw WebDAVError.HttpStatus(resp.code, bodyText)
                    }

                    // Reading and parsing happen together on the IO dispatcher. The raw account
                    // base URL, without the added slash, and the requested URL are passed on so
                    // buildItem can strip the base path and spot the self entry.
                    val result = withContext(Dispatchers.IO) {
                        val responseXml = resp.body?.string() ?: ""
                        parseMultiStatus(responseXml, account.baseURLString, fullURL)
                    }

                    val itemsText =
                        result.joinToString("\n") { item ->
                            val icon = if (item.isDirectory) "" else ""
                            "  $icon ${item.name} (path=${item.path})"
                        }
                    AppLogger.log(
                        LogCategory.WEBDAV,
                        "${result.size}$elapsed",
                        "url=$fullURL\n$itemsText"
                    )
                    return result
                }
            } catch (e: WebDAVError) {
                throw e
            } catch (e: Exception) {
                val elapsed = System.currentTimeMillis() - startTime
                AppLogger.log(
                    LogCategory.ERROR,
                    "PROPFIND 异常 (${elapsed}",
                    "url=${fullURL}\nerror=${e::class.simpleName}: ${e.message}"
                )
                Log.e("WebDAVService", "WebDAV list failed", e)
                throw e
            }
        }

        // A single-pass pull-parser state machine. Property values collected between a response
        // start tag and its end tag are turned into one item at the end tag. Tag names are
        // lowercased and matched by suffix, so a namespace prefix such as "D:" or "d:" kept in the
        // name does not matter.
        internal fun parseMultiStatus(
            xml: String,
            baseURL: String,
            requestedURL: String,
        ): List<WebDAVItem> {
            val items = mutableListOf<WebDAVItem>()
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))

            var eventType = parser.eventType
            var href: String? = null
            var displayName: String? = null
            var contentLength: Long? = null
            var lastModified: Date? = null
            var isDirectory = false
            var inResponse = false

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The name is null for text and document events; those fall through the when and
                // the loop just advances.
                val tagName = parser.name?.lowercase()
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (tagName == null) {
                            eventType = parser.next()
                            continue
                        }
                        // Each response element resets the accumulators, so a property missing
                        // from this entry never inherits the previous entry's value.
                        if (tagName.endsWith("response")) {
                            href = null
                            displayName = null
                            contentLength = null
                            lastModified = null
                            isDirectory = false
                            inResponse = true
                        } else if (inResponse) {
                            when {
                                tagName.endsWith("href") -> {
                                    // nextText consumes up to the matching end tag. The loop
                                    // therefore never sees END_TAG for href and the property
                                    // elements, only for response.
                                    href = parser.nextText()
                                }

                                tagName.endsWith("displayname") -> {
                                    displayName = parser.nextText()
                                }

                                tagName.endsWith("getcontentlength") -> {
                                    // A missing or non-numeric length, as servers usually send for
                                    // collections, stays null rather than failing the parse.
                                    contentLength = parser.nextText().toLongOrNull()
                                }

                                tagName.endsWith("getlastmodified") -> {
                                    lastModified = parseDate(parser.nextText())
                                }

                                // A collection element, found inside resourcetype, marks a
                                // directory. An empty resourcetype leaves the entry as a file.
                                tagName.endsWith("collection") -> {
                                    isDirectory = true
                                }
                            }
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        // An entry is emitted only if it had an href. buildItem can still return
                        // null for the requested collection itself.
                        if (tagName != null && tagName.endsWith("response") && inResponse) {
                            href?.let { h ->
                                val item = buildItem(h, baseURL, requestedURL, displayName, contentLength, lastModified, isDirectory)
                                if (item != null) items.add(item)
                            }
                            inResponse = false
                        }
                    }
                }
                eventType = parser.next()
            }
            return items
        }

        private fun buildItem(
            href: String,
            baseURL: String,
            requestedURL: String,
            displayName: String?,
            contentLength: Long?,
            lastModified: Date?,
            isDirectory: Boolean,
        ): WebDAVItem? {
            // A literal plus is escaped first so that form-style decoding does not turn it into a
            // space: "a+b%20c" decodes to "a+b c". If decoding fails, the raw href is used
            // instead.
            val decodedHref = try { URLDecoder.decode(href.replace("+", "%2B"), "UTF-8") } catch (_: Exception) { href }
            val requestedPath = URL(requestedURL).path
            // Absolute hrefs are reduced to their path. Relative hrefs, the usual form, are used
            // as they are.
            val hrefPath = if (decodedHref.startsWith("http")) URL(decodedHref).path else decodedHref

            // The entry whose path equals the requested URL's path is the listed collection
            // itself, so it is skipped. Requesting ".../dav/docs/" drops the href "/dav/docs/".
            if (hrefPath == requestedPath) return null

            // An empty or missing displayname falls back to the text after the last slash of the
            // path.
            val name = displayName?.takeIf { it.isNotEmpty() } ?: hrefPath.substringAfterLast('/')
            // The base path is made to end in a slash before stripping. With base "/dav/" and href
            // "/dav/docs/a.txt", the item path becomes "docs/a.txt". Hrefs outside the base path
            // keep their full path.
            val basePath = URL(if (baseURL.endsWith("/")) baseURL else "$baseURL/").path
            val relativePath =
                if (basePath.isNotEmpty() && hrefPath.startsWith(basePath)) {
                    hrefPath.removePrefix(basePath)
                } else {
                    hrefPath
                }
            return WebDAVItem(relativePath, name, isDirectory, contentLength, lastModified)
        }

        internal fun formatBytes(bytes: Long): String =
            if (bytes <= 0) {
                ""
            } else {
                val units =
                    arrayOf(
                        "",
                        "",
                        "",
                        "",
                    )
                val digitGroups =
                    minOf(
                        (log10(bytes.toDouble()) / log10(1024.0)).toInt(),
                        units.size - 1,
                    )
                "".format(bytes / 1024.0.pow(digitGroups), units[digitGroups])
            }

        /**
         * 获取 HTTP 客户端：
         * - https 请求使用 insecure trust（按主机名缓存实例）
         * - http 请求复用共享实例（无需每次重建）
         */
        private fun getClientForUrl(url: String): OkHttpClient {
            // The scheme is decided by a case-insensitive prefix test on the URL string.
            val isHttps = url.lowercase().startsWith("https")
            return if (isHttps) {
                // The cache key is the host alone, so different ports on the same host share one
                // client.
                val host = URL(url).host
                // The map is a plain mutable map, so both lookup and creation happen under its
                // lock. This keeps two threads from building two clients for one host.
                synchronized(insecureClients) {
                    insecureClients.getOrPut(host) {
                        createInsecureClient(baseClient)
                    }
                }
            } else {
                // Double-checked initialisation on the volatile field. The shared http client is
                // baseClient itself, not a copy.
                cachedHttpClient ?: synchronized(this) {
                    cachedHttpClient ?: baseClient.also { cachedHttpClient = it }
                }
            }
        }

        private fun createInsecureClient(base: OkHttpClient): OkHttpClient {
            try {
                val trustAllCerts =
                    arrayOf<TrustManager>(
                        object : X509TrustManager {
                            override fun checkClientTrusted(
                                chain: Array<out X509Certificate>?,
                                authType: String?,
                            ) {}

                            override fun checkServerTrusted(
                                chain: Array<out X509Certificate>?,
                                authType: String?,
                            ) {}

                            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
                        },
                    )
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, trustAllCerts, SecureRandom())
                val sslSocketFactory = sslContext.socketFactory
                return base.newBuilder()
                    .sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
                    .hostnameVerifier { _, _ -> true }
                    .build()
            } catch (e: Exception) {
                Log.w(TAG, "Failed to create insecure client, falling back to base", e)
                return base
            }
        }

        private fun parseDate(dateStr: String): Date? {
            return try {
                SimpleDateFormat("", Locale.US).parse(dateStr)
            } catch (_: Exception) {
                // If the first format fails, the text is read as a UTC timestamp with a literal Z
                // in GMT. If that also fails, the date is null and the item has no modification
                // time.
                try {
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("GMT")
                    }.parse(dateStr)
                } catch (_: Exception) {
                    null
                }
            }
        }

        // Bridges OkHttp's async enqueue into a suspend call. The callback fires on OkHttp's
        // dispatcher thread, and the Response is returned open, so each caller closes it with use.
        private suspend fun Call.await(): Response =
            suspendCancellableCoroutine { cont ->
                cont.invokeOnCancellation { cancel() }
                enqueue(
                    object : Callback {
                        override fun onResponse(
                            call: Call,
                            response: Response,
                        ) {
                            cont.resume(response)
                        }

                        override fun onFailure(
                            call: Call,
                            e: IOException,
                        ) {
                            cont.resumeWithException(e)
                        }
                    },
                )
            }

        companion object {
            private const val TAG = "WebDAVService"
        }
    }
