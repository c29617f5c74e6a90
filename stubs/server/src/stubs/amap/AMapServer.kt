/*
 * Stand-in for the place web APIs the app calls, for tests only: AMap's web service
 * (restapi.amap.com v3/geocode/regeo, v3/place/around, v3/place/text; it covers mainland China
 * only, as AMap does) and the overseas place search at api.service.example/api/geocoding/search
 * (Nominatim-shaped rows). Both answer from the table of places in `stubs.Places` (stubs/src),
 * which the Baidu SDK's stand-ins share. Point each host of [HOSTS] at [origin].
 */
package stubs.amap

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import stubs.Places
import stubs.Places.Place

class AMapServer(
    /** Web service keys AMap accepts; null accepts any non-blank key. */
    private val keys: Set<String>? = null,
) : AutoCloseable {
    private val places = Places.all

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
        // A missing or blank key always fails here, but when keys is null any non-blank key
        // passes, unlike AMap, which accepts only keys registered with it.
        if (key == null || (keys != null && key !in keys)) return json(obj("status" to "0", "info" to "INVALID_USER_KEY", "infocode" to "10001"))
        val china = places.filter { it.country == "中国" }
        val page = q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = q("offset")?.toIntOrNull()?.coerceIn(1, 25) ?: 20
        return when (url.encodedPath) {
            "/v3/geocode/regeo" -> {
                val (lng, lat) = location(q("location")) ?: return invalidParams()
                // AMap reverse-geocodes any point in mainland China; this stub answers only within
                // 50 km of a place in its table, gives empty arrays elsewhere, and ignores the
                // request's radius parameter.
                val near = Places.within(lng, lat, COVER_METRES).firstOrNull { it.country == "中国" }
                // Outside the covered area every part of the answer is an empty array.
                val empty = JsonArray()
                ok("regeocode" to obj(
                    "formatted_address" to (near?.fullAddress ?: empty),
                    "addressComponent" to obj("country" to (near?.country ?: empty), "province" to (near?.province ?: empty),
                        "city" to (near?.city ?: empty), "district" to (near?.district ?: empty))))
            }
            "/v3/place/around" -> {
                val (lng, lat) = location(q("location")) ?: return invalidParams()
                val radius = q("radius")?.toIntOrNull()?.coerceIn(0, 50_000) ?: 5_000
                pois(Places.within(lng, lat, radius.toDouble()).filter { it in china && matches(it, q("keywords")) }, page, size)
            }
            "/v3/place/text" -> {
                val words = q("keywords") ?: return invalidParams()
                val city = q("city")
                // The city filter here only matches a substring of a place's city or province
                // name, unlike AMap, which also takes a city code or adcode for city.
                pois(china.filter { matches(it, words) && (city == null || city in it.cityName || city in it.province) }, page, size)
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
                else listOf(p.name, p.address, p.district, p.cityName, p.province, p.country)
            rows.add(obj("place_id" to p.id, "name" to name, "display_name" to parts.distinct().joinToString(", "),
                "lat" to p.lat.toString(), "lon" to p.lng.toString(),
                "address" to obj("country" to if (english) p.countryEn else p.country, "state" to if (english) p.provinceEn else p.province,
                    "city" to if (english) p.cityEn else p.cityName, "suburb" to p.district)))
        }
        return json(rows)
    }

    private fun matches(p: Place, words: String?): Boolean = words == null ||
        listOf(p.name, p.nameEn, p.address, p.type, p.district).any { it.contains(words, ignoreCase = true) }

    private fun pois(list: List<Place>, page: Int, size: Int): MockResponse {
        val rows = JsonArray()
        list.drop((page - 1) * size).take(size).forEach { p ->
            rows.add(obj("id" to p.id, "name" to p.name, "type" to p.type, "address" to p.address, "location" to "${p.lng},${p.lat}",
                "pname" to p.province, "cityname" to p.cityName, "adname" to p.district))
        }
        return ok("count" to list.size.toString(), "pois" to rows)
    }

    /** "lng,lat" as numbers. */
    private fun location(value: String?): Pair<Double, Double>? =
        value?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { it[0] to it[1] }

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
