/*
 * Declares the subscription, payment and auth endpoints as Retrofit suspend functions. Each path
 * is resolved against the client's base URL, and each result comes wrapped in a Response, so
 * callers check the status code and body themselves. Typed bodies go through the client's
 * converter, while SMS send and SMS login return the raw ResponseBody for the caller to parse. The
 * two subscription calls take an optional device UUID header, which Retrofit leaves out when it is
 * null.
 */
package com.selrotec.data.remote.subscription

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 服务端订阅 / 登录 REST Retrofit 接口。
 *
 * 包含：商品列表、优惠、创建订单、同步订单、订阅状态、Token 刷新、历史订单、短信登录、Guest 登录、
 * 短信发送、登出、绑定手机号、设备列表、移除设备。
 */
interface SubscriptionApi {

    // ============ 商品与订单 ============

    @GET("api/payment/products")
    suspend fun getPaymentProducts(): Response<List<SubscriptionProductItem>>

    /**
     * productId is added as a URL-encoded query parameter; for example, abc becomes
     * api/payment/offers?productId=abc.
     */
    @GET("api/payment/offers")
    suspend fun getAvailableOffers(@Query("productId") productId: String): Response<AvailableOffersResponse>

    @GET("api/payment/pro-product-ids")
    suspend fun getProProductIds(): Response<ProProductIdsResponse>

    /**
     * The request object is serialized into the POST body by the client's converter, and the reply
     * is the created order.
     */
    @POST("api/payment/create")
    suspend fun createPaymentOrder(@Body request: CreatePaymentOrderRequest): Response<PaymentOrderDto>

    /**
     * orderNo replaces {orderNo} and is URL-encoded, so a slash inside it stays within one path
     * segment.
     */
    @GET("api/payment/order/{orderNo}")
    suspend fun getPaymentOrder(@Path("orderNo") orderNo: String): Response<PaymentOrderDto>

    @POST("api/payment/order/{orderNo}/cancel")
    suspend fun cancelPaymentOrder(@Path("orderNo") orderNo: String): Response<SimpleResponse>

    /** 历史订单分页。 */
    @GET("api/payment/orders")
    suspend fun listPaymentOrders(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50
    ): Response<PaymentOrdersPageResponse>

    /**
     * Sends the order number in the path and a SyncPaymentRequest body, and gets back the same
     * PaymentOrderDto shape as getPaymentOrder.
     */
    @POST("api/payment/order/{orderNo}/sync")
    suspend fun syncPaymentOrder(
        @Path("orderNo") orderNo: String,
        @Body body: SyncPaymentRequest
    ): Response<PaymentOrderDto>

    // ============ 订阅与认证 ============

    @GET("api/subscription/status")
    suspend fun getSubscriptionStatus(@Header("X-Device-Uuid") deviceUuid: String? = null): Response<SubscriptionStatusResponse>

    /**
     * If SubscriptionDeviceUuidInterceptor is on the client, a non-null deviceUuid here keeps it
     * from adding its own header.
     */
    @POST("api/subscription/refresh-token")
    suspend fun refreshEntitlementToken(@Header("X-Device-Uuid") deviceUuid: String? = null): Response<EntitlementTokenResponse>

    /**
     * Unlike refreshEntitlementToken, this refresh sends a RefreshTokenRequest body under
     * api/auth.
     */
    @POST("api/auth/token/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): Response<RefreshTokenResponse>

    /** 绑定设备会话。 */
    @POST("api/auth/link-device-session")
    suspend fun linkDeviceSession(@Body request: LinkDeviceSessionRequest): Response<SimpleResponse>

    /** 注册 Android 用户。 */
    @POST("api/auth/android-user/register")
    suspend fun registerAndroidUser(@Body request: AndroidUserRegisterRequest): Response<SimpleResponse>

    // ============ 登录与设备 ============

    /** 发送短信验证码 */
    @POST("api/auth/sms/send")
    suspend fun sendSmsCode(@Body request: SendSmsRequest): Response<ResponseBody>

    /** 短信登录：返回原始 `ResponseBody` */
    @POST("api/auth/login/sms")
    suspend fun loginWithSmsRaw(@Body request: SmsLoginRequest): Response<ResponseBody>

    /** 游客登录 */
    @POST("api/auth/login/guest")
    suspend fun loginAsGuest(@Body request: GuestLoginRequest): Response<LoginResponse>

    /** 登出 */
    @POST("api/auth/logout")
    suspend fun logout(@Body request: LogoutRequest): Response<SimpleResponse>

    /** 绑定手机号 */
    @POST("api/auth/bind-phone")
    suspend fun bindPhone(@Body request: BindPhoneRequest): Response<BindPhoneResponse>

    /** 查询 Pro 设备列表 */
    @GET("api/auth/devices")
    suspend fun listProDevices(): Response<ProDevicesResponse>

    /** 移除授权设备 */
    @POST("api/auth/devices/remove")
    suspend fun removeProDevice(@Body request: RemoveProDeviceRequest): Response<SimpleResponse>
}
