/*
 * Wraps AMapApi calls for reverse geocoding, for POI search around a point and for POI search by
 * keyword, each run on the IO dispatcher inside one try block. Every call sends the shared API_KEY
 * and checks the response status string. A status of "1" means success. The platform-mismatch info
 * code logs setup hints. Any other status, or any thrown exception, is logged and becomes null or
 * an empty list. POI results pass through mapPoiToLocationInfo, which splits the location string
 * and uses convertJsonValueToString to keep only non-empty string fields.
 */
package com.selrotec.data.remote.amap

import android.util.Log
import com.selrotec.data.model.LocationInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 逆地理编码服务
 * 通过经纬度获取详细的中文地址信息
 */
object GeocodingService {
    private const val API_KEY = "YOUR_AMAP_API_KEY"
    private const val TAG = "GeocodingService"
    
    /**
     * Built on first use, so the client is created only when one of the suspend methods first
     * runs, and it is then shared by all three.
     */
    private val api by lazy { AMapApi.create() }
    
    /**
     * 逆地理编码：经纬度 -> 地址
     * @param latitude 纬度
     * @param longitude 经度
     * @return 地址，如果失败返回 null
     */
    suspend fun reverseGeocode(
        latitude: Double,
        longitude: Double
    ): String? = withContext(Dispatchers.IO) {
        // An exception thrown by the request is logged in the catch below and becomes null rather
        // than reaching the caller.
        try {
            // 注意：高德 API 使用 "经度,纬度" 格式，而不是 "纬度,经度"
            val location = "$longitude,$latitude"
            Log.d(TAG, "🗺️ Requesting regeo for: $location")
            
            val response = api.reverseGeocode(
                key = API_KEY,
                location = location
            )
            
            // Status is compared as the string "1". Anything else, including a missing status,
            // falls through to the info checks.
            if (response.status == "1") {
                // formattedAddress is typed Any? because it may arrive as a non-string JSON value.
                // A blank or non-string value yields null, so a successful status can still return
                // null.
                val address = convertJsonValueToString(response.regeocode?.formattedAddress)
                Log.d(TAG, "🗺️ ✅ Success: $address")
                address
            } else if (response.info == "USERKEY_PLAT_NOMATCH") {
                // This info code gets setup hints logged in place of the generic error message,
                // but the result is still null.
                Log.e(TAG, "❌ API Key 平台不匹配: 请在 highdmap.com 控制台配置 Android 应用的包名和 SHA1")
                Log.e(TAG, "   包名: com.selrotec")
                Log.e(TAG, "   获取 SHA1: keytool -list -v -keystore ~/.android/debug.keystore -alias androiddebugkey -storepass android -keypass android")
                null
            } else {
                Log.e(TAG, "🗺️ API Error: ${response.info}")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "🗺️ Network Error", e)
            null
        }
    }
    
    /**
     * 范围搜索 POI
     * @param latitude 搜索中心点纬度
     * @param longitude 搜索中心点经度
     * @param keywords 搜索关键字（可选）
     * @param radius 搜索半径（米）
     * @param page 页码
     * @return 位置信息列表
     */
    suspend fun searchNearbyPois(
        latitude: Double,
        longitude: Double,
        keywords: String? = null,
        radius: Int = 1000,
        page: Int = 1
    ): List<LocationInfo> = withContext(Dispatchers.IO) {
        try {
            // Uses the same longitude-first order as reverseGeocode, e.g. lat 31.2 and lng 121.5
            // become "121.5,31.2".
            val location = "$longitude,$latitude"
            
            val response = api.searchPoisAround(
                key = API_KEY,
                location = location,
                keywords = keywords,
                radius = radius,
                page = page
            )
            
            if (response.status == "1") {
                // A successful response with no pois list gives an empty list, the same result as
                // an error, so callers cannot tell the two apart.
                response.pois?.map { poi ->
                    mapPoiToLocationInfo(poi)
                } ?: emptyList()
            } else if (response.info == "USERKEY_PLAT_NOMATCH") {
                Log.e(TAG, "❌ API Key 平台不匹配: 请在 highdmap.com 控制台配置 Android 应用的包名和 SHA1")
                Log.e(TAG, "   包名: com.selrotec")
                Log.e(TAG, "   获取 SHA1: keytool -list -v -keystore ~/.android/debug.keystore -alias androiddebugkey -storepass android -keypass android")
                emptyList()
            } else {
                Log.e(TAG, "POI Around Search Error: ${response.info}")
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "POI Around Search Network Error", e)
            emptyList()
        }
    }

    /**
     * 关键字搜索 POI
     * @param keywords 搜索关键字
     * @param city 城市名称（可选）
     * @param page 页码
     * @return 位置信息列表
     */
    suspend fun searchPois(
        keywords: String,
        city: String? = null,
        page: Int = 1
    ): List<LocationInfo> = withContext(Dispatchers.IO) {
        try {
            // Keyword search sends no coordinates, and city stays null when not given.
            val response = api.searchPois(
                key = API_KEY,
                keywords = keywords,
                city = city,
                page = page
            )
            
            if (response.status == "1") {
                response.pois?.map { poi ->
                    mapPoiToLocationInfo(poi)
                } ?: emptyList()
            } else if (response.info == "USERKEY_PLAT_NOMATCH") {
                Log.e(TAG, "❌ API Key 平台不匹配: 请在 highdmap.com 控制台配置 Android 应用的包名和 SHA1")
                Log.e(TAG, "   包名: com.selrotec")
                Log.e(TAG, "   获取 SHA1: keytool -list -v -keystore ~/.android/debug.keystore -alias androiddebugkey -storepass android -keypass android")
                emptyList()
            } else {
                Log.e(TAG, "POI Search Error: ${response.info}")
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "POI Search Network Error", e)
            emptyList()
        }
    }
    
    /**
     * Returns the value only if it is a non-empty String. Numbers, objects, arrays and "" all
     * become null, e.g. "Road 1" stays "Road 1".
     */
    private fun convertJsonValueToString(value: Any?): String? {
        return when (value) {
            is String -> value.takeIf { it.isNotEmpty() }
            else -> null
        }
    }

    /**
     * Converts one PoiItem. Country is always set to 中国, and the last positional argument is fixed
     * at false.
     */
    private fun mapPoiToLocationInfo(poi: com.selrotec.data.remote.amap.PoiItem): LocationInfo {
         // location 格式为 "经度,纬度"
         val locationParts = poi.location?.split(",")
         // A missing or malformed location leaves a coordinate null instead of throwing, e.g.
         // "121.5" gives lng 121.5 and lat null, and "abc,31" gives lng null and lat 31.0.
         val poiLng = locationParts?.getOrNull(0)?.toDoubleOrNull()
         val poiLat = locationParts?.getOrNull(1)?.toDoubleOrNull()
         
         return LocationInfo(
            latitude = poiLat,
            longitude = poiLng,
            address = convertJsonValueToString(poi.address),
            country = "中国",
            province = convertJsonValueToString(poi.pname),
            city = convertJsonValueToString(poi.cityname),
            district = convertJsonValueToString(poi.adname),
            name = poi.name,
            false
        )
    }
}
