/*
 * Stand-in for Baidu netdisk's Open API as the app calls it (pan.baidu.com xpan nas/file/multimedia,
 * pcs.baidu.com file download, apaas.baidu.com thumbnail tasks, and a plain OAuth sign-in at
 * openapi.baidu.com/oauth/2.0 that consents at once), for tests only. The netdisk is the local
 * folder [root]: listing, metadata, dlink and PCS downloads, scaled thumbnails, new folders,
 * deletes and apaas thumbnails all work on its files. Point each host of [HOSTS] at [origin].
 */
package stubs.baidu

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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

class BaiduServer(
    val root: File,
    /** The account's membership as uinfo reports it: 0 none, 1 VIP, 2 SVIP. */
    val vipType: Int = 0,
) : AutoCloseable {
    private val server = MockWebServer()
    private val gson = Gson()
    private val random = SecureRandom()
    private val fsIds = linkedMapOf<String, Long>()
    private val codes = mutableSetOf<String>()
    /** Access token to its expiry (ms), refresh token to nothing. */
    private val accessTokens = mutableMapOf<String, Long>()
    private val refreshTokens = mutableSetOf<String>()
    private val tasks = mutableMapOf<String, String>()

    fun start(): BaiduServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@BaiduServer) {
                runCatching { route(request) }.getOrElse { json(500, obj("errno" to 2, "errmsg" to it.toString())) }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    val origin: String get() = server.url("/").toString()

    override fun close() = server.shutdown()

    /** Ends every session early, as when the user's authorisation expires. */
    @Synchronized fun expireTokens() = accessTokens.replaceAll { _, _ -> 0L }

    private fun token() = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val q = { name: String -> url.queryParameter(name) }
        val form: Map<String, String> by lazy {
            r.body.clone().readUtf8().split('&').filter { '=' in it }.associate {
                java.net.URLDecoder.decode(it.substringBefore('='), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
        }
        when (url.encodedPath) {
            "/oauth/2.0/authorize" -> {
                val code = token().also { codes += it }
                // Only `code` is added to the redirect here, and any `state` the client sent is
                // dropped, unlike OAuth 2.0, whose authorization server must echo `state` back in
                // the redirect whenever the request carried one.
                return MockResponse().setResponseCode(302).setHeader("Location", "${q("redirect_uri")}?code=$code")
            }
            "/oauth/2.0/token" -> {
                val granted = when (q("grant_type")) {
                    "authorization_code" -> codes.remove(q("code"))
                    "refresh_token" -> refreshTokens.remove(q("refresh_token"))
                    else -> false
                }
                if (!granted) return json(400, obj("error" to "invalid_grant", "error_description" to "Invalid authorization code or refresh token"))
                val access = "121." + token()
                val refresh = "122." + token()
                accessTokens[access] = System.currentTimeMillis() + TOKEN_SECONDS * 1000
                refreshTokens += refresh
                return json(200, obj("access_token" to access, "refresh_token" to refresh, "expires_in" to TOKEN_SECONDS, "scope" to "basic netdisk"))
            }
        }
        // Every other call carries a valid access token.
        val expiry = accessTokens[q("access_token")]
        if (expiry == null) return json(200, obj("errno" to -6, "errmsg" to "身份验证失败"))
        if (expiry < System.currentTimeMillis()) return json(200, obj("errno" to 111, "errmsg" to "access token expired"))
        val segments = url.pathSegments
        return when {
            url.encodedPath == "/rest/2.0/xpan/nas" && q("method") == "uinfo" ->
                json(200, obj("errno" to 0, "baidu_name" to "stand-in", "netdisk_name" to "stand-in", "uk" to 1, "vip_type" to vipType))
            url.encodedPath == "/rest/2.0/xpan/file" && q("method") == "list" -> list(q("dir") ?: "/", q("order"), q("desc") == "1",
                q("start")?.toIntOrNull() ?: 0, q("limit")?.toIntOrNull() ?: 1000)
            url.encodedPath == "/rest/2.0/xpan/file" && q("method") == "filemanager" && q("opera") == "delete" -> delete(form["filelist"])
            url.encodedPath == "/rest/2.0/xpan/file" && q("method") == "create" -> {
                val dir = file(form["path"] ?: "") ?: return json(200, obj("errno" to -7, "errmsg" to "invalid path"))
                if (dir.exists()) json(200, obj("errno" to -8, "errmsg" to "file already exists", "show_msg" to "目录已存在"))
                else { dir.mkdirs(); json(200, obj("errno" to 0, "fs_id" to fsId(dir), "path" to form["path"], "isdir" to 1)) }
            }
            url.encodedPath == "/rest/2.0/xpan/multimedia" && q("method") == "filemetas" -> metas(q("fsids"), q("dlink") == "1", q("thumb") == "1")
            url.encodedPath == "/rest/2.0/pcs/file" && q("method") == "download" ->
                q("path")?.let { file(it) }?.takeIf { it.isFile }?.let { content(r, it) } ?: json(404, obj("error_code" to 31066, "error_msg" to "file does not exist"))
            segments.size == 2 && segments[0] == "file" -> {
                // A dlink is fetched with the netdisk's own user agent, as Baidu requires.
                if (r.getHeader("User-Agent") != "pan.baidu.com") return json(403, obj("errno" to 31326, "errmsg" to "user is not authorized"))
                byId(segments[1])?.let { content(r, it) } ?: json(404, obj("errno" to 31066, "errmsg" to "file does not exist"))
            }
            segments.size == 2 && segments[0] == "thumbnail" -> {
                val (w, h) = size(q("size"))
                byId(segments[1])?.let { scaled(it, w, h) }?.let { jpeg(it) } ?: json(404, obj("errno" to 31066, "errmsg" to "no thumbnail"))
            }
            url.encodedPath == "/apaas/1.0/bas/thumbnail/create" -> apaasCreate(r.body.clone().readUtf8())
            url.encodedPath == "/apaas/1.0/bas/thumbnail/query" -> {
                val path = tasks[runCatching { JsonParser.parseString(r.body.readUtf8()).asJsonObject.get("task_id").asString }.getOrNull()]
                    ?: return json(200, obj("errno" to 2, "err_msg" to "task not found"))
                val f = file(path)!!
                json(200, obj("errno" to 0, "data" to obj("status" to 0, "dlink" to dlink(f), "file_info" to obj("fs_id" to fsId(f), "path" to path))))
            }
            else -> json(200, obj("errno" to 2, "errmsg" to "unsupported: ${url.encodedPath} ${q("method")}"))
        }
    }

    private fun list(dir: String, order: String?, desc: Boolean, start: Int, limit: Int): MockResponse {
        val d = file(dir)?.takeIf { it.isDirectory } ?: return json(200, obj("errno" to -9, "errmsg" to "file does not exist"))
        var files = d.listFiles().orEmpty().sortedWith(
            when (order) {
                "name" -> compareBy { it.name }
                "size" -> compareBy { it.length() }
                else -> compareBy<File> { it.lastModified() }.thenBy { it.name }
            })
        if (desc) files = files.reversed()
        // Folders come first, as in the netdisk's own listing.
        val list = JsonArray()
        files.sortedByDescending { it.isDirectory }.drop(start).take(limit).forEach { f ->
            list.add(obj("fs_id" to fsId(f), "path" to pathOf(f), "server_filename" to f.name, "isdir" to if (f.isDirectory) 1 else 0,
                "size" to if (f.isDirectory) 0 else f.length(), "server_mtime" to f.lastModified() / 1000, "server_ctime" to f.lastModified() / 1000,
                "category" to if (isImage(f)) 3 else 6, "thumbs" to if (isImage(f)) thumbs(f) else null))
        }
        return json(200, obj("errno" to 0, "list" to list))
    }

    private fun metas(fsids: String?, withDlink: Boolean, withThumbs: Boolean): MockResponse {
        val ids = runCatching { JsonParser.parseString(fsids).asJsonArray.map { it.asString } }.getOrNull()
            ?: return json(200, obj("errno" to -9, "errmsg" to "invalid fsids"))
        val list = JsonArray()
        for (id in ids) {
            val f = byId(id)?.takeIf { it.isFile } ?: continue
            val image = runCatching { ImageIO.read(f) }.getOrNull()
            list.add(obj("fs_id" to fsId(f), "filename" to f.name, "path" to pathOf(f), "size" to f.length(),
                "category" to if (image != null) 3 else 6, "dlink" to if (withDlink) dlink(f) else null,
                "thumbs" to if (withThumbs && image != null) thumbs(f) else null, "width" to image?.width, "height" to image?.height))
        }
        return json(200, obj("errno" to 0, "list" to list))
    }

    private fun delete(filelist: String?): MockResponse {
        val paths = runCatching { JsonParser.parseString(filelist).asJsonArray.map { it.asString } }.getOrNull()
            ?: return json(200, obj("errno" to 2, "errmsg" to "invalid filelist"))
        val info = JsonArray()
        var failed = false
        for (p in paths) {
            val f = file(p)
            val ok = f != null && f.exists() && f.deleteRecursively()
            failed = failed || !ok
            info.add(obj("path" to p, "errno" to if (ok) 0 else -9))
        }
        return json(200, obj("errno" to if (failed) 12 else 0, "info" to info, "show_msg" to if (failed) "部分文件删除失败" else null))
    }

    private fun apaasCreate(body: String): MockResponse {
        val req = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: JsonObject()
        val src = req.get("fs_id")?.asString?.let { byId(it) }?.takeIf { it.isFile }
            ?: return json(200, obj("errno" to 2, "err_msg" to "fs_id not found"))
        val savePath = req.get("save_path")?.asString ?: return json(200, obj("errno" to 2, "err_msg" to "save_path missing"))
        val target = file(savePath)?.takeIf { it.parentFile.isDirectory } ?: return json(200, obj("errno" to -9, "err_msg" to "save dir not found"))
        val image = scaled(src, req.get("width")?.asInt ?: 0, req.get("height")?.asInt ?: 0)
            ?: return json(200, obj("errno" to 2, "err_msg" to "not an image"))
        target.writeBytes(jpegBytes(image))
        val taskId = token()
        tasks[taskId] = savePath
        return json(200, obj("errno" to 0, "data" to obj("task_id" to taskId)))
    }

    private fun file(path: String): File? {
        val clean = path.split('/').filter { it.isNotEmpty() }
        if (clean.any { it == ".." }) return null
        return if (clean.isEmpty()) root else File(root, clean.joinToString(File.separator))
    }

    private fun pathOf(f: File) = "/" + f.relativeTo(root).invariantSeparatorsPath

    private fun fsId(f: File): Long = fsIds.getOrPut(pathOf(f)) { 100_000L + fsIds.size }

    private fun byId(id: String): File? {
        // Ids are handed out as files are seen; list the tree once so every file has one.
        if (fsIds.values.none { it.toString() == id }) root.walkTopDown().forEach { fsId(it) }
        return fsIds.entries.firstOrNull { it.value.toString() == id }?.let { file(it.key) }?.takeIf { it.exists() }
    }

    private fun isImage(f: File) = f.isFile && f.extension.lowercase() in setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "avif", "tif", "tiff", "dng")

    private fun dlink(f: File) = "${origin}file/${fsId(f)}?sign=${token()}"

    private fun thumbs(f: File) = JsonObject().apply {
        for ((k, s) in listOf("icon" to "c60_u60", "url1" to "c140_u90", "url2" to "c360_u270", "url3" to "c850_u580")) {
            addProperty(k, "${origin}thumbnail/${fsId(f)}?size=$s&quality=100")
        }
    }

    /** `c850_u580` as (850, 580); anything else as no bound. */
    private fun size(value: String?): Pair<Int, Int> =
        Regex("c(\\d+)_u(\\d+)").find(value.orEmpty())?.destructured?.let { (w, h) -> w.toInt() to h.toInt() } ?: (0 to 0)

    /** The file's image scaled to fit in [w] x [h] (no bound when 0), or null when it is no image the JDK reads. */
    private fun scaled(f: File, w: Int, h: Int): BufferedImage? {
        val src = runCatching { ImageIO.read(f) }.getOrNull() ?: return null
        val scale = listOf(if (w > 0) w.toDouble() / src.width else 1.0, if (h > 0) h.toDouble() / src.height else 1.0, 1.0).min()
        val out = BufferedImage((src.width * scale).toInt().coerceAtLeast(1), (src.height * scale).toInt().coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply { drawImage(src, 0, 0, out.width, out.height, null); dispose() }
        return out
    }

    private fun jpegBytes(image: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()

    private fun jpeg(image: BufferedImage) = MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(jpegBytes(image)))

    /** The file's bytes, from the start of a `Range: bytes=N-` when one is asked for. */
    private fun content(r: RecordedRequest, f: File): MockResponse {
        val bytes = f.readBytes()
        val from = Regex("bytes=(\\d+)-").find(r.getHeader("Range").orEmpty())?.groupValues?.get(1)?.toInt()
        // Only an open-ended range that starts past byte 0 and inside the file gives 206 here;
        // `bytes=0-`, a range with an end byte, or a start at or past the file size all get the
        // whole file with 200. A server that honours HTTP ranges would instead answer 206 for
        // those ranges and 416 for a start past the end.
        if (from != null && from in 1 until bytes.size) {
            return MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
                .setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(bytes, from, bytes.size - from))
        }
        return MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(bytes))
    }

    private fun json(code: Int, body: JsonObject) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((k, v) in pairs) if (v != null) add(k, if (v is com.google.gson.JsonElement) v else gson.toJsonTree(v))
    }

    companion object {
        /** The hosts the app calls, each to be pointed at [origin]. */
        val HOSTS = listOf("pan.baidu.com", "pcs.baidu.com", "apaas.baidu.com", "openapi.baidu.com")
        const val TOKEN_SECONDS = 2_592_000L
    }
}
