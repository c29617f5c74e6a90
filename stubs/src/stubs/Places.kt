/*
 * Stand-in data, compiled with the app: the small table of places that the place services'
 * stand-ins answer from — the Baidu location and map search SDK's (`com.baidu.location`,
 * `com.baidu.mapapi.search`) and, in the tests, the AMap web service's (`stubs.amap.AMapServer`).
 * Each place is at its real coordinates.
 */
package stubs

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object Places {
    /** A place; [city] is null for a municipality, which AMap reports as an empty array. */
    class Place(val id: String, val name: String, val nameEn: String, val type: String, val lng: Double, val lat: Double,
                val country: String, val countryEn: String, val countryCode: String, val province: String, val provinceEn: String,
                val city: String?, val cityEn: String, val district: String, val address: String) {
        /** Province, city, district and street, as one line. */
        val fullAddress: String get() = province + city.orEmpty() + district + address
        /** The city, or a municipality's own name. */
        val cityName: String get() = city ?: province
    }

    @JvmField
    val all = listOf(
        Place("B0FFFAB6J2", "外滩", "The Bund", "风景名胜", 121.490317, 31.240245, "中国", "China", "CN", "上海市", "Shanghai", null, "Shanghai", "黄浦区", "中山东一路"),
        Place("B000A8UIN8", "故宫博物院", "The Palace Museum", "风景名胜;博物馆", 116.397026, 39.918058, "中国", "China", "CN", "北京市", "Beijing", null, "Beijing", "东城区", "景山前街4号"),
        Place("B023B173VP", "西湖", "West Lake", "风景名胜", 120.141375, 30.256716, "中国", "China", "CN", "浙江省", "Zhejiang", "杭州市", "Hangzhou", "西湖区", "龙井路1号"),
        Place("B0FFG1TIZ1", "杭州东站", "Hangzhou East Railway Station", "交通设施服务;火车站", 120.212600, 30.290851, "中国", "China", "CN", "浙江省", "Zhejiang", "杭州市", "Hangzhou", "上城区", "天城路1号"),
        Place("OV0001", "东京塔", "Tokyo Tower", "风景名胜", 139.745433, 35.658581, "日本", "Japan", "JP", "东京都", "Tokyo", "东京", "Tokyo", "港区", "芝公园4-2-8"),
        Place("OV0002", "埃菲尔铁塔", "Eiffel Tower", "风景名胜", 2.294481, 48.858370, "法国", "France", "FR", "法兰西岛", "Île-de-France", "巴黎", "Paris", "第七区", "Champ de Mars"),
    )

    /** How far from a place a location fix still takes its address. */
    const val FIX_METRES = 1_000.0

    /** Great-circle distance in metres. */
    @JvmStatic
    fun distance(lng: Double, lat: Double, p: Place): Double {
        val rad = Math.PI / 180
        val h = sin((p.lat - lat) * rad / 2).pow(2) + cos(lat * rad) * cos(p.lat * rad) * sin((p.lng - lng) * rad / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h))
    }

    /** The places within [metres] of the point, nearest first. */
    @JvmStatic
    fun within(lng: Double, lat: Double, metres: Double): List<Place> =
        all.filter { distance(lng, lat, it) <= metres }.sortedBy { distance(lng, lat, it) }
}
