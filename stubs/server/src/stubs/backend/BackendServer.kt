/*
 * Stand-in for the app's own backend (https://app-backend.example/, the `api/...` paths of
 * SelrotecApi, SyncApi, SubscriptionApi, DeviceApi and the raw OkHttp calls to it), for tests only.
 * It runs in-process on MockWebServer and keeps its state in memory: device sessions, SMS accounts,
 * payment orders (unpaid until the test itself calls markPaid), synced rolls, uploaded blobs,
 * development orders and a small catalog. Start it, then set the app's `api_origin`
 * (`api_backend_prefs`) to [origin].
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.security.SecureRandom
import java.time.Instant
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class BackendServer(
    /** Cloud bytes every account gets before buying storage. */
    val freeQuotaBytes: Long = 1L shl 30,
    /** Lifetime of the access tokens it issues (the app refreshes once fewer than 30 s are left). */
    var accessTtl: java.time.Duration = java.time.Duration.ofHours(1),
) : AutoCloseable {
    internal val server = MockWebServer()
    internal val gson = Gson()
    private val random = SecureRandom()
    private var lastMillis = 0L

    internal val accounts = Accounts(this)
    internal val sync = CloudSync(this)
    internal val orders = Orders(this)
    internal val catalog = Catalog(this)
    private val handlers = listOf(accounts, sync, orders, catalog)

    /** The release the version check reports; the app's own build until a test publishes another. */
    private var release = JsonObject().apply {
        addProperty("versionCode", 249); addProperty("versionName", "1.1.11")
        addProperty("downloadUrl", ""); addProperty("updateLogs", ""); addProperty("isForceUpdate", false)
    }
    private val diagnostics = mutableListOf<JsonObject>()
    private val snapshots = mutableListOf<JsonObject>()

    fun start(): BackendServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@BackendServer) { route(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    /** What `api_origin` is set to, e.g. http://localhost:1234/ (the app sends its user headers to localhost). */
    val origin: String get() = server.url("/").newBuilder().host("localhost").build().toString()

    override fun close() = server.shutdown()

    // ---- calls a test makes in the place of people outside the app ----

    /** The code the SMS to [phone] carried, as its owner would read it. */
    @Synchronized fun smsCode(phone: String): String? = accounts.smsCodes[phone.trim()]

    /** Records that the payer paid payment order [orderNo]; grants what it bought. */
    @Synchronized fun markPaid(orderNo: String) = accounts.markPaid(orderNo)

    /** The lab moves the development order [key] (secret or number) to [rawStatus], returning [returnPhotos] (name to bytes). */
    @Synchronized fun labUpdate(key: String, rawStatus: String, returnPhotos: Map<String, ByteArray> = emptyMap()) =
        orders.labUpdate(key, rawStatus, returnPhotos)

    /** Publishes a new app release whose APK the version check then offers. */
    @Synchronized fun publishRelease(versionCode: Int, versionName: String, apk: ByteArray, force: Boolean = false, logs: String = "") {
        val key = "releases/selrotec-$versionName.apk"
        sync.blobs[key] = CloudSync.Blob(apk, "application/vnd.android.package-archive", null)
        release = JsonObject().apply {
            addProperty("versionCode", versionCode); addProperty("versionName", versionName)
            addProperty("downloadUrl", origin + "api/oss/" + key); addProperty("updateLogs", logs); addProperty("isForceUpdate", force)
        }
    }

    /** Changes or adds a catalog entry of [kind] (film-models, camera-models, lens-models, labs). */
    @Synchronized fun catalogUpsert(kind: String, item: JsonObject) = catalog.upsert(kind, item)

    /** The operator runs marketing campaign [config] (the client config's marketingCampaignConfig); it grants nothing. */
    @Synchronized fun startCampaign(config: JsonObject) = catalog.startCampaign(config)

    @Synchronized fun catalogDelete(kind: String, id: String) = catalog.delete(kind, id)

    @Synchronized fun diagnosticsReceived(): List<JsonObject> = diagnostics.toList()

    @Synchronized fun snapshotsReceived(): List<JsonObject> = snapshots.toList()

    // ---- routing ----

    internal class Req(val raw: RecordedRequest) {
        val method: String = raw.method ?: "GET"
        val url: HttpUrl = raw.requestUrl!!
        /** Path segments after "api". */
        val seg: List<String> = url.pathSegments.let { if (it.firstOrNull() == "api") it.drop(1) else listOf("") + it }
        val bodyText: String by lazy { raw.body.clone().readUtf8() }
        val json: JsonObject by lazy {
            runCatching { JsonParser.parseString(bodyText).asJsonObject }.getOrElse { JsonObject() }
        }
        fun q(name: String): String? = url.queryParameter(name)?.takeIf { it.isNotBlank() }
        fun header(name: String): String? = raw.getHeader(name)?.takeIf { it.isNotBlank() }
        fun bearer(): String? = header("Authorization")?.removePrefix("Bearer ")?.trim()
        /** Segments if they match [pattern] ("a/{x}/b"), with the {x} values in order; else null. */
        fun match(method: String, pattern: String): List<String>? {
            if (method != this.method) return null
            val p = pattern.split('/')
            if (p.size != seg.size) return null
            val vars = mutableListOf<String>()
            for (i in p.indices) {
                if (p[i].startsWith("{")) vars += seg[i] else if (p[i] != seg[i]) return null
            }
            return vars
        }
    }

    /** A handler answers the requests it knows and returns null for the others. */
    internal interface Handler {
        fun handle(r: Req): MockResponse?
    }

    private fun route(request: RecordedRequest): MockResponse {
        val r = Req(request)
        for (h in handlers) h.handle(r)?.let { return it }
        r.match("GET", "android/version")?.let { return ok(release) }
        r.match("POST", "support/diagnostics")?.let {
            if (accounts.deviceOf(r.bearer()) == null) return error(401, "INVALID_DEVICE_TOKEN", "设备会话无效")
            diagnostics += r.json
            return ok(obj("id" to "diag_${diagnostics.size}", "receipt" to "D${diagnostics.size.toString().padStart(6, '0')}"))
        }
        r.match("POST", "device/snapshot")?.let {
            val at = r.json.get("snapshotAt")?.asString ?: return error(400, "BAD_REQUEST", "缺少 snapshotAt")
            snapshots += r.json
            return ok(obj("ok" to true, "snapshotAt" to at, "activityDate" to at.take(10)))
        }
        return error(404, "NOT_FOUND", "没有这个接口: ${r.method} ${r.url.encodedPath}")
    }

    // ---- helpers shared by the handlers ----

    internal fun ok(body: Any?): MockResponse = respond(200, body)

    internal fun respond(code: Int, body: Any?): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(if (body is JsonElement) body.toString() else gson.toJson(body))

    internal fun error(code: Int, errorCode: String, message: String, extra: JsonObject? = null): MockResponse =
        respond(code, obj("error" to message, "code" to errorCode, "message" to message).also { o ->
            extra?.entrySet()?.forEach { o.add(it.key, it.value) }
        })

    /** A JSON object of the pairs whose value is not null. */
    internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        for ((k, v) in pairs) if (v != null) add(k, if (v is JsonElement) v else gson.toJsonTree(v))
    }

    internal fun token(bytes: Int = 16): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    internal fun digits(n: Int): String = (1..n).joinToString("") { random.nextInt(10).toString() }

    /** Strictly increasing server time, so cursors on (updatedAt, id) never tie on one writer. */
    internal fun now(): Instant {
        lastMillis = maxOf(System.currentTimeMillis(), lastMillis + 1)
        return Instant.ofEpochMilli(lastMillis)
    }
}

/** The trimmed string value of [name], or null when it is absent, not a value or blank. */
internal fun JsonObject.str(name: String): String? =
    get(name)?.takeIf { it !is JsonNull && it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }
