/*
 * Stand-in for the Synology DSM Web API that SynologyThumbService calls (webapi/query.cgi
 * SYNO.API.Info, auth.cgi SYNO.API.Auth login, entry.cgi SYNO.FileStation.List and
 * SYNO.FileStation.Thumb), for tests only. Shared folders are the folders inside [root]; thumbnails
 * are scaled from their image files. The app reaches it through the account's Synology Web API
 * address ([webapiUrl]), so it needs no setting of its own.
 */
package stubs.synology

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.security.SecureRandom
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class SynologyServer(val root: File, private val account: String, private val password: String) : AutoCloseable {
    private val server = MockWebServer()
    private val gson = Gson()
    private val random = SecureRandom()
    private val sessions = mutableSetOf<String>()

    fun start(): SynologyServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@SynologyServer) { route(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    /** The Web API base the account form's Synology address is set to. */
    val webapiUrl: String get() = server.url("/webapi/").toString()

    override fun close() = server.shutdown()

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val q = { name: String -> url.queryParameter(name) }
        val api = q("api")
        when (url.encodedPath) {
            "/webapi/query.cgi" -> if (api == "SYNO.API.Info" && q("method") == "query") {
                val known = mapOf("SYNO.API.Auth" to Triple("auth.cgi", 1, 7), "SYNO.FileStation.List" to Triple("entry.cgi", 1, 2),
                    "SYNO.FileStation.Thumb" to Triple("entry.cgi", 1, 2))
                val wanted = q("query").orEmpty().split(',').map { it.trim() }
                val data = JsonObject()
                for ((name, info) in known) if ("ALL" in wanted || name in wanted) {
                    data.add(name, obj("path" to info.first, "minVersion" to info.second, "maxVersion" to info.third))
                }
                return ok(obj("success" to true, "data" to data))
            }
            "/webapi/auth.cgi" -> if (api == "SYNO.API.Auth") when (q("method")) {
                "login" -> {
                    // 400: no such account or wrong password.
                    if (q("account") != account || q("passwd") != password) return fail(400)
                    val sid = ByteArray(12).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
                    sessions += sid
                    return ok(obj("success" to true, "data" to obj("sid" to sid)))
                }
                "logout" -> {
                    sessions.remove(q("_sid"))
                    return ok(obj("success" to true))
                }
            }
            "/webapi/entry.cgi" -> {
                val sid = q("_sid") ?: r.getHeader("Cookie")?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("id=") }?.substringAfter('=')
                // 119: the session id is missing or not valid.
                if (sid !in sessions) return fail(119)
                when ("$api.${q("method")}") {
                    "SYNO.FileStation.List.list" -> {
                        val dir = file(q("folder_path")) ?: return fail(408)
                        if (!dir.isDirectory) return fail(408)
                        val files = JsonArray()
                        dir.listFiles().orEmpty().sortedBy { it.name }.forEach {
                            files.add(obj("name" to it.name, "path" to "/" + it.relativeTo(root).invariantSeparatorsPath, "isdir" to it.isDirectory))
                        }
                        return ok(obj("success" to true, "data" to obj("files" to files, "offset" to 0, "total" to files.size())))
                    }
                    "SYNO.FileStation.Thumb.get" -> {
                        val f = file(q("path"))?.takeIf { it.isFile } ?: return fail(408, 404)
                        val bound = when (q("size")) { "small" -> 120; "medium" -> 320; "large" -> 640; "original" -> 0; else -> 120 }
                        val image = scaled(f, bound) ?: return fail(1801, 404)
                        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
                        return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(bytes))
                    }
                }
            }
        }
        // 101: no API named; 103: the method does not exist.
        return fail(if (api == null) 101 else 103)
    }

    /** A FileStation path ("/share/dir/file", also sent quoted) inside [root]; null when it leaves it. */
    private fun file(path: String?): File? {
        val parts = path?.trim()?.removeSurrounding("\"")?.split('/')?.filter { it.isNotEmpty() } ?: return null
        if (parts.isEmpty() || parts.any { it == ".." }) return null
        return File(root, parts.joinToString(File.separator))
    }

    /** The image scaled so its longer side is at most [bound] (no bound when 0); null when the JDK reads no image from it. */
    private fun scaled(f: File, bound: Int): BufferedImage? {
        val src = runCatching { ImageIO.read(f) }.getOrNull() ?: return null
        val scale = if (bound > 0) minOf(1.0, bound.toDouble() / maxOf(src.width, src.height)) else 1.0
        val out = BufferedImage((src.width * scale).toInt().coerceAtLeast(1), (src.height * scale).toInt().coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply { drawImage(src, 0, 0, out.width, out.height, null); dispose() }
        return out
    }

    private fun ok(body: JsonObject) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    private fun fail(code: Int, http: Int = 200) = ok(obj("success" to false, "error" to obj("code" to code))).setResponseCode(http)

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((k, v) in pairs) if (v != null) add(k, if (v is com.google.gson.JsonElement) v else gson.toJsonTree(v))
    }
}
