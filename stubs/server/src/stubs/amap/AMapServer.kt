/*
 * Stand-in for the place web APIs the app calls, for tests only: AMap's web service
 * (restapi.amap.com v3/geocode/regeo, v3/place/around, v3/place/text; it covers mainland China
 * only, as AMap does) and the overseas place search at api.service.example/api/geocoding/search
 * (Nominatim-shaped rows). Both answer from the small table of places below. Point each host of
 * [HOSTS] at [origin].
 */
package stubs.amap

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.InetAddress
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AMapServer(
    /** Web service keys AMap accepts; null accepts any non-blank key. */
    private val keys: Set<String>? = null,
) : AutoCloseable {
    /** A place; [city] is null for a municipality, which AMap reports as an empty array. */
    class Place(val id: String, val name: String, val nameEn: String, val type: String, val lng: Double, val lat: Double,
                val country: String, val countryEn: String, val province: String, val provinceEn: String, val city: String?,
                val cityEn: String, val district: String, val address: String)

    val places = listOf(
        Place("B0FFFAB6J2", "外滩", "The Bund", "风景名胜", 121.490317, 31.240245, "中国", "China", "上海市", "Shanghai", null, "Shanghai", "黄浦区", "中山东一路"),
        Place("B000A8UIN8", "故宫博物院", "The Palace Museum", "风景名胜;博物馆", 116.397026, 39.918058, "中国", "China", "北京市", "Beijing", null, "Beijing", "东城区", "景山前街4号"),
        Place("B023B173VP", "西湖", "West Lake", "风景名胜", 120.141375, 30.256716, "中国", "China", "浙江省", "Zhejiang", "杭州市", "Hangzhou", "西湖区", "龙井路1号"),
        Place("B0FFG1TIZ1", "杭州东站", "Hangzhou East Railway Station", "交通设施服务;火车站", 120.212600, 30.290851, "中国", "China", "浙江省", "Zhejiang", "杭州市", "Hangzhou", "上城区", "天城路1号"),
        Place("OV0001", "东京塔", "Tokyo Tower", "风景名胜", 139.745433, 35.658581, "日本", "Japan", "东京都", "Tokyo", "东京", "Tokyo", "港区", "芝公园4-2-8"),
        Place("OV0002", "埃菲尔铁塔", "Eiffel Tower", "风景名胜", 2.294481, 48.858370, "法国", "France", "法兰西岛", "Île-de-France", "巴黎", "Paris", "第七区", "Champ de Mars"),
    )

    private val server = MockWebServer()
    private val gson = Gson()

    fun start(): AMapServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    val origin: String get() = server.url("/").toString()

    override fun close() = server.shutdown()

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val q = { name: String -> url.queryParameter(name)?.trim()?.takeIf { it.isNotEmpty() } }
        if (url.encodedPath == "/api/geocoding/search") return search(q("q"), q("lang") == "en", q("limit")?.toIntOrNull() ?: 10)
        if (!url.encodedPath.startsWith("/v3/")) return json(JsonObject().apply { addProperty("error", "not found") }).setResponseCode(404)
        val key = q("key")
        if (key == null || (keys != null && key !in keys)) return json(obj("status" to "0", "info" to "INVALID_USER_KEY", "infocode" to "10001"))
        val china = places.filter { it.country == "中国" }
        val page = q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = q("offset")?.toIntOrNull()?.coerceIn(1, 25) ?: 20
        return when (url.encodedPath) {
            "/v3/geocode/regeo" -> {
                val (lng, lat) = location(q("location")) ?: return invalidParams()
                val near = china.minByOrNull { distance(lng, lat, it) }?.takeIf { distance(lng, lat, it) < COVER_METRES }
                // Outside the covered area every part of the answer is an empty array.
                val empty = JsonArray()
                ok("regeocode" to obj(
                    "formatted_address" to (near?.let { it.province + it.city.orEmpty() + it.district + it.address } ?: empty),
                    "addressComponent" to obj("country" to (near?.country ?: empty), "province" to (near?.province ?: empty),
                        "city" to (near?.city ?: empty), "district" to (near?.district ?: empty))))
            }
            "/v3/place/around" -> {
                val (lng, lat) = location(q("location")) ?: return invalidParams()
                val radius = q("radius")?.toIntOrNull()?.coerceIn(0, 50_000) ?: 5_000
                pois(china.filter { distance(lng, lat, it) <= radius && matches(it, q("keywords")) }.sortedBy { distance(lng, lat, it) }, page, size)
            }
            "/v3/place/text" -> {
                val words = q("keywords") ?: return invalidParams()
                val city = q("city")
                pois(china.filter { matches(it, words) && (city == null || city in (it.city ?: it.province) || city in it.province) }, page, size)
            }
            else -> json(obj("status" to "0", "info" to "UNKNOWN_ERROR", "infocode" to "20003"))
        }
    }

    /** Nominatim-shaped rows for every place whose name (in either language) or address holds the words. */
    private fun search(words: String?, english: Boolean, limit: Int): MockResponse {
        val rows = JsonArray()
        places.filter { words != null && matches(it, words) }.take(limit.coerceIn(1, 50)).forEach { p ->
            val name = if (english) p.nameEn else p.name
            val parts = if (english) listOf(p.nameEn, p.address, p.cityEn, p.provinceEn, p.countryEn)
                else listOf(p.name, p.address, p.district, p.city ?: p.province, p.province, p.country)
            rows.add(obj("place_id" to p.id, "name" to name, "display_name" to parts.distinct().joinToString(", "),
                "lat" to p.lat.toString(), "lon" to p.lng.toString(),
                "address" to obj("country" to if (english) p.countryEn else p.country, "state" to if (english) p.provinceEn else p.province,
                    "city" to if (english) p.cityEn else (p.city ?: p.province), "suburb" to p.district)))
        }
        return json(rows)
    }

    private fun matches(p: Place, words: String?): Boolean = words == null ||
        listOf(p.name, p.nameEn, p.address, p.type, p.district).any { it.contains(words, ignoreCase = true) }

    private fun pois(list: List<Place>, page: Int, size: Int): MockResponse {
        val rows = JsonArray()
        list.drop((page - 1) * size).take(size).forEach { p ->
            rows.add(obj("id" to p.id, "name" to p.name, "type" to p.type, "address" to p.address, "location" to "${p.lng},${p.lat}",
                "pname" to p.province, "cityname" to (p.city ?: p.province), "adname" to p.district))
        }
        return ok("count" to list.size.toString(), "pois" to rows)
    }

    /** "lng,lat" as numbers. */
    private fun location(value: String?): Pair<Double, Double>? =
        value?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { it[0] to it[1] }

    /** Great-circle distance in metres. */
    private fun distance(lng: Double, lat: Double, p: Place): Double {
        val rad = Math.PI / 180
        val h = sin((p.lat - lat) * rad / 2).pow(2) + cos(lat * rad) * cos(p.lat * rad) * sin((p.lng - lng) * rad / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h))
    }

    private fun invalidParams() = json(obj("status" to "0", "info" to "INVALID_PARAMS", "infocode" to "20000"))

    private fun ok(vararg pairs: Pair<String, Any?>) = json(obj("status" to "1", "info" to "OK", "infocode" to "10000", *pairs))

    private fun json(body: JsonElement) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((k, v) in pairs) if (v != null) add(k, if (v is JsonElement) v else gson.toJsonTree(v))
    }

    companion object {
        val HOSTS = listOf("restapi.amap.com", "api.service.example")
        /** How far from a known place reverse geocoding still answers. */
        const val COVER_METRES = 50_000.0
    }
}
