/*
 * Declares Retrofit calls to AMap's web service for reverse geocoding and POI search; each call
 * passes the key as a query parameter. create() builds the client, optionally with a host-rewrite
 * interceptor.
 */
package com.selrotec.data.remote.amap

import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.interceptor.ApiBackendHostRewriteInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** AMap's web service: reverse geocoding and POI search. */
interface AMapApi {
    @GET("v3/geocode/regeo")
    suspend fun reverseGeocode(
        @Query("key") key: String,
        @Query("location") location: String
    ): RegeocodeResponse

    /**
     * Retrofit leaves a null keywords out of the query; radius and page are always sent.
     */
    @GET("v3/place/around")
    suspend fun searchPoisAround(
        @Query("key") key: String,
        @Query("location") location: String,
        @Query("keywords") keywords: String?,
        @Query("radius") radius: Int,
        @Query("page") page: Int
    ): PoiSearchResponse

    /**
     * A null city is omitted from the query, the same as keywords in searchPoisAround.
     */
    @GET("v3/place/text")
    suspend fun searchPois(
        @Query("key") key: String,
        @Query("keywords") keywords: String,
        @Query("city") city: String?,
        @Query("page") page: Int
    ): PoiSearchResponse

    /**
     * create() adds the host-rewrite interceptor only if ApiBackendSettings.current is already set
     * when it runs; a client built before that never gets it.
     */
    companion object {
        const val BASE_URL = "https://restapi.amap.com/"

        /** A host origin set in [ApiBackendSettings] for restapi.amap.com applies to this client too. */
        fun create(): AMapApi = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(OkHttpClient.Builder().apply { ApiBackendSettings.current?.let { addInterceptor(ApiBackendHostRewriteInterceptor(it)) } }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AMapApi::class.java)
    }
}

/** status is "1" on success; info names the error otherwise. */
data class RegeocodeResponse(
    val status: String?,
    val info: String?,
    val regeocode: RegeocodeData?
)

/**
 * All fields are nullable because Gson leaves them null when the JSON lacks them.
 */
data class PoiSearchResponse(
    val status: String?,
    val info: String?,
    val pois: List<PoiItem>?
)
