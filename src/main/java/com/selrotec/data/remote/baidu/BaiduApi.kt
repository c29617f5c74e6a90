/*
 * Declares Retrofit suspend calls for the cloud-drive REST endpoints, each mapping the JSON reply
 * to a response class. Most fix the path and give the method parameter a default, while the
 * thumbnail calls take a full address through @Url. The access token is passed on every call, so
 * nothing is held here.
 */
package com.selrotec.data.remote.baidu

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface BaiduApi {
    @GET("/rest/2.0/xpan/nas")
    suspend fun userInfo(
        @Query("method") method: String = "uinfo",
        @Query("access_token") accessToken: String
    ): BaiduUserInfoResponse

    /**
     * The defaults list entries newest first, returning up to 1000 from offset 0, and start and
     * limit let the caller page through more.
     */
    @GET("/rest/2.0/xpan/file")
    suspend fun listFiles(
        @Query("method") method: String = "list",
        @Query("access_token") accessToken: String,
        @Query(value = "dir", encoded = true) dir: String,
        @Query("order") order: String = "time",
        @Query("desc") desc: Int = 1,
        @Query("start") start: Int = 0,
        @Query("limit") limit: Int = 1000
    ): BaiduFileListResponse

    /**
     * Retrofit leaves out any query parameter whose value is null, so extra, needmedia and detail
     * are sent only when they are set.
     */
    @GET("/rest/2.0/xpan/multimedia")
    suspend fun fileMetas(
        @Query("method") method: String = "filemetas",
        @Query("access_token") accessToken: String,
        @Query("fsids") fsids: String,
        @Query("dlink") dlink: Int = 1,
        @Query("thumb") thumb: Int = 1,
        @Query("extra") extra: Int? = null,
        @Query("needmedia") needmedia: Int? = null,
        @Query("detail") detail: Int? = null
    ): BaiduFileMetasResponse

    @POST
    suspend fun apaasCreateThumbnail(
        @Url url: String,
        @Query("appid") appId: String,
        @Query("access_token") accessToken: String,
        @Body body: BaiduApaasThumbCreateRequest
    ): BaiduApaasThumbCreateResponse

    /**
     * Makes the same request as apaasCreateThumbnail but returns the raw response, so the caller
     * can read the status code and the unparsed body.
     */
    @POST
    suspend fun apaasCreateThumbnailRaw(
        @Url url: String,
        @Query("appid") appId: String,
        @Query("access_token") accessToken: String,
        @Body body: BaiduApaasThumbCreateRequest
    ): Response<ResponseBody>

    @POST
    suspend fun apaasQueryThumbnail(
        @Url url: String,
        @Query("appid") appId: String,
        @Query("access_token") accessToken: String,
        @Body body: BaiduApaasThumbQueryRequest
    ): BaiduApaasThumbQueryResponse

    /**
     * Sends filelist as a form field in the body while the operation stays in the query string.
     */
    @FormUrlEncoded
    @POST("/rest/2.0/xpan/file")
    suspend fun deleteFiles(
        @Query("method") method: String = "filemanager",
        @Query("opera") opera: String = "delete",
        @Query("access_token") accessToken: String,
        @Query("async") async: Int = 0,
        @Field("filelist") filelist: String
    ): BaiduXpanOperationResponse

    @FormUrlEncoded
    @POST("/rest/2.0/xpan/file")
    suspend fun createDirectory(
        @Query("method") method: String = "create",
        @Query("access_token") accessToken: String,
        @Field("path") path: String,
        @Field("isdir") isdir: Int = 1,
        @Field("rtype") rtype: Int = 0
    ): BaiduXpanOperationResponse
}
