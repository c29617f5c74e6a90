/*
 * Defines the Retrofit endpoints for cloud sync: storage quota and add-ons, photo and thumbnail
 * transfer, film-roll push and pull, home cameras and film-model favorites. Each method is a
 * suspend call that returns a Retrofit Response. HTTP error codes therefore come back as values
 * the caller checks with isSuccessful, not as exceptions. All paths are relative and resolve
 * against the base URL of whichever Retrofit instance creates this interface.
 */
package com.selrotec.data.remote.sync

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface SyncApi {
    @GET("api/sync/quota")
    suspend fun getQuota(): Response<QuotaResponse>

    @GET("api/sync/storage-breakdown")
    suspend fun getStorageBreakdown(): Response<StorageBreakdownResponse>

    @GET("api/sync/cloud-storage/catalog")
    suspend fun getCloudStorageCatalog(): Response<List<StorageProductItem>>

    @GET("api/sync/cloud-storage/my-addons")
    suspend fun getCloudStorageMyAddons(): Response<List<StorageAddonItem>>

    /**
     * targetProductId is sent as a query parameter, so a call with id X requests
     * api/sync/cloud-storage/upgrade-price?targetProductId=X.
     */
    @GET("api/sync/cloud-storage/upgrade-price")
    suspend fun getUpgradePrice(
        @Query("targetProductId") targetProductId: String,
    ): Response<UpgradePriceResponse>

    @POST("api/sync/quota/recalculate")
    suspend fun recalculateQuota(): Response<RecalculateQuotaResponse>

    @POST("api/sync/photo/upload-url")
    suspend fun requestUploadUrls(
        @Body request: UploadUrlRequest,
    ): Response<UploadUrlResponse>

    @POST("api/sync/photo/upload-confirm")
    suspend fun confirmUploads(
        @Body request: UploadConfirmRequest,
    ): Response<UploadConfirmResponse>

    @POST("api/sync/photo/download-url")
    suspend fun requestDownloadUrls(
        @Body request: DownloadUrlRequest,
    ): Response<DownloadUrlResponse>

    /** Stream photo bytes through server */
    @Streaming
    @GET("api/sync/photo/download-proxy")
    suspend fun downloadPhotoProxy(
        @Query("cloudKey") cloudKey: String,
    ): Response<ResponseBody>

    @POST("api/sync/photo/thumb-upload-url")
    suspend fun requestThumbUploadUrl(
        @Body request: ThumbUploadUrlRequest,
    ): Response<ThumbUploadUrlResponse>

    @POST("api/sync/photo/confirm-thumb")
    suspend fun confirmThumbUpload(
        @Body request: ConfirmThumbRequest,
    ): Response<ConfirmThumbResponse>

    @POST("api/sync/film-rolls/push")
    suspend fun pushFilmRolls(
        @Body request: PushRequest,
    ): Response<PushResponse>

    /**
     * Retrofit leaves null query values out of the URL, so a call that keeps every default sends
     * only limit=100 and light=1; passing since adds a since parameter to those two.
     */
    @GET("api/sync/film-rolls")
    suspend fun pullFilmRolls(
        @Query("since") since: String? = null,
        @Query("limit") limit: Int = 100,
        @Query("afterId") afterId: String? = null,
        @Query("afterUpdatedAt") afterUpdatedAt: String? = null,
        @Query("light") light: String = "1",
    ): Response<PullResponse>

    /**
     * rollId is percent-encoded into the path segment, so a value that contains a slash stays one
     * segment instead of adding a path level.
     */
    @GET("api/sync/film-rolls/{rollId}")
    suspend fun getFilmRoll(
        @Path("rollId") rollId: String,
    ): Response<CloudFilmRollDto>

    /** Delete a roll from the cloud. */
    @DELETE("api/sync/film-rolls/{rollId}")
    suspend fun deleteCloudRoll(
        @Path("rollId") rollId: String,
    ): Response<DeleteCloudRollResponse>

    /**
     * With no argument, the request carries sourceVersion=2.
     */
    @GET("api/sync/home-cameras")
    suspend fun getHomeCameras(
        @Query("sourceVersion") sourceVersion: Int = 2,
    ): Response<HomeCamerasSyncEnvelope>

    /**
     * The whole request object becomes the body, serialized by the converter registered on the
     * Retrofit instance.
     */
    @PUT("api/sync/home-cameras")
    suspend fun putHomeCameras(
        @Body request: HomeCamerasSyncPutRequest,
    ): Response<HomeCamerasSyncPutResponse>

    @GET("api/sync/film-model-favorites")
    suspend fun getFilmModelFavorites(): Response<FilmModelFavoritesSyncEnvelope>

    @PUT("api/sync/film-model-favorites")
    suspend fun putFilmModelFavorites(
        @Body request: FilmModelFavoritesSyncPutRequest,
    ): Response<FilmModelFavoritesSyncPutResponse>

    /** Cancel a pending cloud storage downgrade. */
    @POST("api/sync/cloud-storage/cancel-downgrade")
    suspend fun cancelDowngrade(): Response<Void>

    /** Schedule a cloud storage downgrade. */
    @POST("api/sync/cloud-storage/schedule-downgrade")
    suspend fun scheduleDowngrade(@Body body: ScheduleDowngradeRequest): Response<ScheduleDowngradeResponse>

    /**
     * As with every method here, a non-2xx reply gives a Response whose body is null and whose
     * errorBody holds the server's error payload.
     */
    @POST("api/sync/roll-report")
    suspend fun reportRolls(@Body request: RollReportRequest): Response<RollReportResponse>
}
