/*
 * Declares the Retrofit contract for the app's backend calls: catalog reads for film, camera and
 * lens models, labs, scanners and frame formats; order lookups and changes; and a few config,
 * trial and device endpoints. Catalogs come in up to three shapes: a bare full list, a
 * cursor-paged page DTO, and a "/sync" delta feed positioned by the cursorUpdatedAt plus cursorId
 * pair along with client catalog and sort versions. Every method is a suspend function, so it must
 * be called from a coroutine. Methods returning Response<T> leave non-2xx status to the caller;
 * the others throw on HTTP errors. Retrofit drops a null @Query or @Header, so defaulted nulls
 * never reach the request.
 */
package com.selrotec.data.remote

import com.selrotec.data.model.BindRollCanonicalRequest
import com.selrotec.data.model.CameraCoverTrialStatusDto
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.CameraModelsDeltaResponseDto
import com.selrotec.data.model.CameraModelsListResponseDto
import com.selrotec.data.model.CountryRegionDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.FilmModelSampleImageDto
import com.selrotec.data.model.FilmModelsDeltaResponseDto
import com.selrotec.data.model.FilmModelsListResponseDto
import com.selrotec.data.model.FrameFormatOptionsCatalogDto
import com.selrotec.data.model.Lab
import com.selrotec.data.model.LabSpuByProcessDto
import com.selrotec.data.model.LabStoreSpuDto
import com.selrotec.data.model.LabsDeltaResponseDto
import com.selrotec.data.model.LabsListResponseDto
import com.selrotec.data.model.LensModelsDeltaResponseDto
import com.selrotec.data.model.LensModelsListResponseDto
import com.selrotec.data.model.MyOrderDto
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderRollUuidBatchRequest
import com.selrotec.data.model.OrderRollUuidBatchResponse
import com.selrotec.data.model.OrderRollUuidSingleResponse
import com.selrotec.data.model.RollCanonicalBatchResponse
import com.selrotec.data.model.RollCanonicalBindResponse
import com.selrotec.data.model.ScannerModelInfo
import com.selrotec.data.remote.snapshot.DeviceSnapshotBody
import com.selrotec.data.remote.snapshot.DeviceSnapshotResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SelrotecApi {

    /**
     * Shares its path with getFilmModelsPage; the two differ only in whether limit and cursor are
     * sent and in what they decode, a bare list here versus a page DTO there.
     */
    @GET("api/film-models")
    suspend fun getFilmModels(
        @Query("locale") locale: String,
        @Query("logoAppearance") logoAppearance: String
    ): List<FilmModel>

    /** @param cursor 为 null（或不传）时拉第一页 */
    @GET("api/film-models")
    suspend fun getFilmModelsPage(
        @Query("locale") locale: String,
        @Query("logoAppearance") logoAppearance: String,
        @Query("limit") limit: Int,
        @Query("cursor") cursor: String? = null
    ): FilmModelsListResponseDto

    /**
     * Delta sync pages in batches of limit, 200 unless given. The resume point is the pair
     * cursorUpdatedAt plus cursorId, and either one left null is omitted from the query. The
     * optional Authorization header is sent only when non-null.
     */
    @GET("api/film-models/sync")
    suspend fun getFilmModelsDelta(
        @Query("locale") locale: String,
        @Query("logoAppearance") logoAppearance: String,
        @Query("limit") limit: Int = 200,
        @Query("cursorUpdatedAt") cursorUpdatedAt: String? = null,
        @Query("cursorId") cursorId: String? = null,
        @Query("clientCatalogVersion") clientCatalogVersion: String? = null,
        @Query("clientSortVersion") clientSortVersion: String? = null,
        @Header("Authorization") authorization: String? = null
    ): FilmModelsDeltaResponseDto

    /**
     * Takes the same locale and logoAppearance as the list calls, so a single model can be fetched
     * in the same form as the list entries.
     */
    @GET("api/film-models/{filmModelId}")
    suspend fun getFilmModel(
        @Path("filmModelId") filmModelId: String,
        @Query("locale") locale: String,
        @Query("logoAppearance") logoAppearance: String
    ): FilmModel

    /**
     * Decodes a bare list with no paging parameters.
     */
    @GET("api/film-models/{filmModelId}/sample-images")
    suspend fun getFilmModelSampleImages(
        @Path("filmModelId") filmModelId: String
    ): List<FilmModelSampleImageDto>

    /**
     * Unlike the film calls, camera calls take no locale, only logoAppearance and an optional
     * Authorization header.
     */
    @GET("api/camera-models")
    suspend fun getCameraModels(
        @Query("logoAppearance") logoAppearance: String,
        @Header("Authorization") authorization: String? = null
    ): List<CameraModelDto>

    @GET("api/camera-models")
    suspend fun getCameraModelsPage(
        @Query("logoAppearance") logoAppearance: String,
        @Query("limit") limit: Int,
        @Query("cursor") cursor: String? = null,
        @Header("Authorization") authorization: String? = null
    ): CameraModelsListResponseDto

    /**
     * Same cursor-pair and version scheme as the film delta, again without locale.
     */
    @GET("api/camera-models/sync")
    suspend fun getCameraModelsDelta(
        @Query("logoAppearance") logoAppearance: String,
        @Query("limit") limit: Int = 200,
        @Query("cursorUpdatedAt") cursorUpdatedAt: String? = null,
        @Query("cursorId") cursorId: String? = null,
        @Query("clientCatalogVersion") clientCatalogVersion: String? = null,
        @Query("clientSortVersion") clientSortVersion: String? = null,
        @Header("Authorization") authorization: String? = null
    ): CameraModelsDeltaResponseDto

    /**
     * q is nullable, so a null query sends no q parameter at all. Here limit is also optional,
     * whereas getCameraModelsPage requires it.
     */
    @GET("api/camera-models/search")
    suspend fun searchCameraModelsPage(
        @Query("q") query: String?,
        @Query("logoAppearance") logoAppearance: String,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null,
        @Header("Authorization") authorization: String? = null
    ): CameraModelsListResponseDto

    /**
     * Unlike the camera and film page calls, limit is optional here and cursor comes before it.
     */
    @GET("api/lens-models")
    suspend fun getLensModelsPage(
        @Query("logoAppearance") logoAppearance: String,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null,
        @Header("Authorization") authorization: String? = null
    ): LensModelsListResponseDto

    @GET("api/lens-models/search")
    suspend fun searchLensModelsPage(
        @Query("q") query: String?,
        @Query("logoAppearance") logoAppearance: String,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null,
        @Header("Authorization") authorization: String? = null
    ): LensModelsListResponseDto

    /**
     * The only delta call with no logoAppearance parameter.
     */
    @GET("api/lens-models/sync")
    suspend fun getLensModelsDelta(
        @Query("limit") limit: Int = 200,
        @Query("cursorUpdatedAt") cursorUpdatedAt: String? = null,
        @Query("cursorId") cursorId: String? = null,
        @Query("clientCatalogVersion") clientCatalogVersion: String? = null,
        @Query("clientSortVersion") clientSortVersion: String? = null,
        @Header("Authorization") authorization: String? = null
    ): LensModelsDeltaResponseDto

    /**
     * Same optional Authorization header as the camera list calls.
     */
    @GET("api/camera-models/{cameraModelId}")
    suspend fun getCameraModel(
        @Path("cameraModelId") cameraModelId: String,
        @Query("logoAppearance") logoAppearance: String,
        @Header("Authorization") authorization: String? = null
    ): CameraModelDto

    /**
     * Decodes into FilmModelSampleImageDto, the same type used for film model samples.
     */
    @GET("api/camera-models/{cameraModelId}/sample-images")
    suspend fun getCameraModelSampleImages(
        @Path("cameraModelId") cameraModelId: String
    ): List<FilmModelSampleImageDto>

    /**
     * Throws if the lab request fails, because the return type is not wrapped in Response.
     */
    @GET("api/labs/{labId}")
    suspend fun getLab(@Path("labId") labId: String): Lab

    /**
     * Same path as getLabs; the required limit and optional cursor make this one decode a page
     * DTO.
     */
    @GET("api/labs")
    suspend fun getLabsPage(
        @Query("limit") limit: Int,
        @Query("cursor") cursor: String? = null
    ): LabsListResponseDto

    /**
     * Follows the same delta scheme as the other catalogs, with neither locale nor logoAppearance.
     */
    @GET("api/labs/sync")
    suspend fun getLabsDelta(
        @Query("limit") limit: Int = 200,
        @Query("cursorUpdatedAt") cursorUpdatedAt: String? = null,
        @Query("cursorId") cursorId: String? = null,
        @Query("clientCatalogVersion") clientCatalogVersion: String? = null,
        @Query("clientSortVersion") clientSortVersion: String? = null,
        @Header("Authorization") authorization: String? = null
    ): LabsDeltaResponseDto

    /**
     * "all" is a fixed path segment, so getScannerModel called with id "all" would build this same
     * URL.
     */
    @GET("api/labs/scanner-models/all")
    suspend fun getAllScannerModels(): List<ScannerModelInfo>

    @GET("api/labs/scanner-models/{id}")
    suspend fun getScannerModel(@Path("id") id: String): ScannerModelInfo

    /**
     * Returns every SPU of a lab; getLabSpuByProcess narrows them by process and frame.
     */
    @GET("api/labs/{labId}/spus")
    suspend fun getLabSpus(@Path("labId") labId: String): List<LabStoreSpuDto>

    /** 按工艺、可选画幅拉取门店 SPU */
    @GET("api/labs/{labId}/spu-by-process")
    suspend fun getLabSpuByProcess(
        @Path("labId") labId: String,
        @Query("process") process: String,
        @Query("frameFormat") frameFormat: String? = null,
        @Query("frameSize") frameSize: String? = null
    ): Response<LabSpuByProcessDto>

    /**
     * Takes no parameters, so this method passes nothing that identifies the caller.
     */
    @GET("api/orders/my-orders")
    suspend fun getMyOrders(): List<MyOrderDto>

    /**
     * The order is addressed by its secret as a path segment.
     */
    @GET("api/orders/{secret}")
    suspend fun getOrder(@Path("secret") secret: String): OrderDto

    /**
     * Same secret-in-path addressing as getOrder, under the verify-binding route.
     */
    @GET("api/orders/verify-binding/{secret}")
    suspend fun getOrderForBinding(@Path("secret") secret: String): OrderDto

    /**
     * All secrets travel as one query string, so the caller must join them into a single value.
     * The reply is a map from String keys to orders.
     */
    @GET("api/orders/batch")
    suspend fun getOrdersBatch(@Query("secrets") secrets: String): Map<String, OrderDto>

    /** POST /api/orders/rolls/batch */
    @POST("api/orders/rolls/batch")
    suspend fun batchGetOrderRollsByUuid(
        @Body request: OrderRollUuidBatchRequest
    ): OrderRollUuidBatchResponse

    /** GET /api/orders/{orderUuid}/rolls/{rollUuid} */
    @GET("api/orders/{orderUuid}/rolls/{rollUuid}")
    suspend fun getOrderRollByUuid(
        @Path("orderUuid") orderUuid: String,
        @Path("rollUuid") rollUuid: String
    ): OrderRollUuidSingleResponse

    /**
     * Wrapped in Response so the caller can read a failed status and error body, and must handle a
     * possibly null body.
     */
    @POST("api/orders/create")
    suspend fun createOrder(@Body request: CreateOrderRequest): Response<OrderDto>

    /**
     * Reuses CreateOrderRequest as a PATCH body, with the secret in the path.
     */
    @PATCH("api/orders/{secret}/update")
    suspend fun updateOrder(
        @Path("secret") secret: String,
        @Body request: CreateOrderRequest
    ): Response<OrderDto>

    /**
     * Returns the order as the server sends it back after cancelling.
     */
    @POST("api/orders/{secret}/cancel")
    suspend fun cancelOrder(@Path("secret") secret: String): OrderDto

    /**
     * Has no declared return type, so the reply body is discarded and only failures surface, as
     * exceptions.
     */
    @POST("api/orders/register-push")
    suspend fun registerPush(@Body request: RegisterPushRequest)

    /**
     * Non-Response return, so a failed bind throws.
     */
    @POST("api/orders/bind-roll-canonical")
    suspend fun bindRollCanonical(@Body request: BindRollCanonicalRequest): RollCanonicalBindResponse

    /** 带时间戳参数 `_t` 防查询缓存 */
    @GET("api/orders/bind-roll-canonical/batch")
    suspend fun getRollCanonicalBatch(
        @Query("rollIds") rollIds: String,
        @Query("_t") timestamp: Long
    ): RollCanonicalBatchResponse

    /**
     * Takes no parameters and throws on failure.
     */
    @GET("api/client-config")
    suspend fun getClientConfig(): ClientConfigDto

    /**
     * Response-wrapped, so the caller decides how to treat non-2xx replies and a null body.
     */
    @GET("api/pro-verification")
    suspend fun getProVerificationConfig(): Response<ProVerificationConfigDto>

    /**
     * Reads the current trial state; startCameraCoverTrialIfNeeded returns the same DTO after
     * posting.
     */
    @GET("api/ios/camera-cover-trial")
    suspend fun getCameraCoverTrialStatus(): CameraCoverTrialStatusDto

    /**
     * The body is a plain string map whose keys this signature does not fix.
     */
    @POST("api/ios/camera-cover-trial/start")
    suspend fun startCameraCoverTrialIfNeeded(
        @Body body: Map<String, String>
    ): CameraCoverTrialStatusDto

    /**
     * Response-wrapped, so a rejected snapshot does not throw.
     */
    @POST("api/device/snapshot")
    suspend fun postDeviceSnapshot(@Body body: DeviceSnapshotBody): Response<DeviceSnapshotResponse>

    /**
     * Fetches the full region list in one call, with no paging.
     */
    @GET("api/country-regions")
    suspend fun getCountryRegions(): List<CountryRegionDto>

    /**
     * Fetches the whole frame-format catalog; getFrameFormatCatalogForDisplayFormat returns the
     * same DTO for one format.
     */
    @GET("api/frame-format-options")
    suspend fun getFrameFormatOptionsCatalog(): FrameFormatOptionsCatalogDto

    /**
     * Same DTO as the full catalog, filtered by the format query value.
     */
    @GET("api/frame-format-options/for-display-format")
    suspend fun getFrameFormatCatalogForDisplayFormat(
        @Query("format") format: String
    ): FrameFormatOptionsCatalogDto

    /**
     * Same path as getLabsPage, but with no limit or cursor it decodes a bare list.
     */
    @GET("api/labs")
    suspend fun getLabs(): List<Lab>

    /**
     * Posts tracking data for the order named by secret and decodes the order that the server
     * returns.
     */
    @POST("api/orders/{secret}/tracking")
    suspend fun submitTracking(
        @Path("secret") secret: String,
        @Body request: TrackingRequest
    ): OrderDto
}
