/*
 * Coordinates paid purchases and Pro status: it exposes a combined Pro flag, a product catalog
 * flow and the login flag, and drives orders through PaymentManager. purchase checks the offer
 * code against freshly loaded products, creates an order and records it as pending. Non-mock
 * orders then launch the Alipay checkout and sync with retries; mock orders wait and sync once.
 * recoverPendingOrder and restorePurchase later pick up the saved pending order number if that
 * flow did not finish. Pro status prefers SubscriptionManager's state when it reports an
 * authoritative status and otherwise falls back to EntitlementManager.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.Log
import com.selrotec.data.model.ProductModel
import com.selrotec.data.model.ProductType
import com.selrotec.data.remote.auth.ProManager
import com.selrotec.data.remote.subscription.AvailableOffersResponse
import com.selrotec.data.remote.subscription.PaymentOrderListItemDto
import com.selrotec.data.remote.subscription.ProDevicesResponse
import com.selrotec.data.remote.subscription.PromotionOfferDto
import com.selrotec.data.remote.subscription.SubscriptionApi
import com.selrotec.data.remote.subscription.SubscriptionProductItem
import com.selrotec.data.remote.sync.CloudStorageProductIds
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine

/**
 * appState supplies the local Pro flag, proSync the server-backed subscription state, sessionState
 * the login state, and orderService handles order creation, pending-order storage and sync.
 */
class CommerceManager @Inject constructor(
    @ApplicationContext context: Context,
    private val proManager: ProManager,
    private val appState: EntitlementManager,
    private val orderService: PaymentManager,
    private val proSync: SubscriptionManager,
    private val sessionState: UserAuthManager,
    private val subscriptionApi: SubscriptionApi,
    private val proCache: UserDeviceManager,
) {
    /**
     * Emits the effective Pro flag whenever either source changes, using the same rule as isPro: a
     * server-reported status wins even over the local flag, so local true with authoritative false
     * emits false.
     */
    val state: Flow<Boolean> = combine(
        appState.isProFlow,
        proSync.stateFlow,
    ) { localIsPro, syncState ->
        when {
            syncState.hasAuthoritativeStatus -> syncState.effectiveIsPro
            else -> localIsPro
        }
    }

    /**
     * Only refreshProducts replaces this list, and purchase reads it right after a refresh to find
     * the product's offers.
     */
    private val _products = MutableStateFlow<List<ProductModel>>(emptyList())
    val products: StateFlow<List<ProductModel>> = _products.asStateFlow()

    /**
     * Most public methods read .value as a gate and return early with failure, null or false when
     * logged out, without any network call.
     */
    val loggedIn: StateFlow<Boolean> = sessionState.isLoggedIn

    /**
     * 发起单品购买：创建订单 → 支付宝 SDK 结账 → 成功后轮询自检到账。
     * Mock 订单等待后直接同步订单状态。
     */
    suspend fun purchase(
        activity: Activity,
        productId: String,
        deviceId: String,
        appVersion: String?,
        requestedOfferCode: String? = null,
    ): Result<Boolean> {
        // Login is checked before any network work, so a logged-out call creates no order and
        // saves no pending marker.
        if (!loggedIn.value) {
            return Result.failure(LoginRequiredException("请先登录"))
        }
        // For the two fixed IDs and cloud storage products, the caller's code is passed through as
        // given; every other product has its code checked against the offers the server currently
        // lists.
        val effectiveOfferCode: String? =
            if (productId == "selrotec_development" ||
                CloudStorageProductIds.isCloudStorageProductId(productId) ||
                productId == "selrotec_pro_demo"
            ) {
                requestedOfferCode
            } else {
                // 下单与展示同源：先拉 /products，仍无优惠则重拉一次，仍空则单独 GET /offers 对齐
                refreshProducts()
                // Reads the list refreshProducts just wrote; if that refresh failed, the previous
                // list is used, and a missing product yields no offers.
                var productModel = _products.value.find { it.id == productId }
                var offers = productModel?.availableOffers.orEmpty()
                // The second refresh only happens when no offers were found and no code was
                // requested; with a requested code and no offers, resolution below ends in null.
                if (offers.isEmpty() && requestedOfferCode.isNullOrBlank()) {
                    refreshProducts()
                    productModel = _products.value.find { it.id == productId }
                    offers = productModel?.availableOffers.orEmpty()
                }
                if (offers.isEmpty() && requestedOfferCode.isNullOrBlank()) {
                    // fetchAvailableOffers returns null when logged out or on error, and an empty
                    // list leaves offers unchanged, so the order may still go out with no code.
                    fetchAvailableOffers(productId)?.let { resp ->
                        val fromApi = resp.offers.orEmpty()
                        if (fromApi.isNotEmpty()) {
                            offers = fromApi
                            android.util.Log.d(
                                "CommerceManager",
                                "purchase 订阅: /products 嵌入仍为空，已用 GET /offers 对齐 offersCount=${offers.size} productId=$productId",
                            )
                        }
                    }
                }
                val offerCodeSet = offers.mapNotNull { offer: PromotionOfferDto -> offer.code }.toSet()
                // A requested code is kept only if, after trimming, it matches a listed offer
                // code; otherwise the first listed offer's code is used. With offers [A, B],
                // requested " B " gives B and requested X gives A.
                val resolved =
                    requestedOfferCode?.trim()?.takeIf { code -> code.isNotBlank() && offerCodeSet.contains(code) }
                        ?: offers.firstOrNull()?.code
                android.util.Log.d(
                    "CommerceManager",
                    "purchase 订阅 offer 归一化 productId=$productId requested=$requestedOfferCode " +
                        "effective=$resolved freshProduct=${productModel != null} offersCount=${offers.size}",
                )
                resolved
            }
        android.util.Log.d(
            "CommerceManager",
            "purchase 开始 productId=$productId source=$deviceId offerCode=$effectiveOfferCode",
        )
        // deviceId is sent as the order source; a failed result returns before anything is saved
        // as pending.
        val orderResult = orderService.createOrder(
            productId = productId,
            source = deviceId,
            appVersion = appVersion,
            offerCode = effectiveOfferCode,
        )
        if (orderResult.isFailure) {
            val error = orderResult.exceptionOrNull()
            Log.w("CommerceManager", "purchase 建单失败 productId=$productId error=${error?.message}")
            return Result.failure(error ?: Exception("创建订单失败"))
        }

        val order = orderResult.getOrThrow()
        val orderNo = order.orderNo
        Log.d("CommerceManager", "purchase 创建订单成功 orderNo=$orderNo 调起支付宝 SDK")

        // The pending marker is written before checkout, so recoverPendingOrder can still sync
        // this order later if this flow never reaches clearPendingOrder.
        orderService.savePendingOrder(orderNo)

        // 真实模式：调用支付宝 SDK
        if (!order.isMock) {
            // Only non-mock orders reach this checkout, and every branch returns, so the mock path
            // below runs only for mock orders.
            when (val alipayResult = orderService.launchAlipay(activity, order.payload)) {
                is ApiResult.Success -> {
                    // The trade number parsed from the SDK result string is passed to sync when
                    // found; a null tradeNo is also accepted, as in the pending branch.
                    val tradeNo = DiagnosticsUtils.extractTradeNoFromText(alipayResult.resultStr)
                    val hasTradeNo = tradeNo != null
                    Log.d("CommerceManager", "purchase 支付宝返回成功(9000)，调用 syncWithRetry orderNo=$orderNo tradeNo=${hasTradeNo}")
                    val syncResult = orderService.syncRetryDefaults(
                        orderNo = orderNo,
                        tradeNo = tradeNo,
                    )
                    // A sync failure and a false result both count as unpaid; the pending marker
                    // then stays for a later recovery, and the call still returns success(false).
                    val isPaid = syncResult.getOrNull() == true
                    Log.d("CommerceManager", "purchase sync 结果 orderNo=$orderNo isPaid=$isPaid")
                    if (isPaid) orderService.clearPendingOrder()
                    return Result.success(isPaid)
                }
                is ApiResult.PendingMessage -> {
                    Log.d("CommerceManager", "purchase 支付宝返回 Pending，调用 syncWithRetry orderNo=$orderNo")
                    // A pending checkout result is synced without a trade number, and its outcome
                    // is handled the same way as success.
                    val syncResult = orderService.syncRetryDefaults(
                        orderNo = orderNo,
                        tradeNo = null,
                    )
                    val isPaid = syncResult.getOrNull() == true
                    if (isPaid) orderService.clearPendingOrder()
                    return Result.success(isPaid)
                }
                is ApiResult.ApiRejected -> {
                    // A rejected checkout clears both the pending marker and the payment state,
                    // then reports PaymentCancelledException, so recovery will not retry this
                    // order.
                    orderService.clearPendingOrder()
                    orderService.resetPaymentState()
                    return Result.failure(PaymentCancelledException(null))
                }
                is FailedState -> {
                    // Unlike the rejected branch, the pending marker is kept here, so
                    // recoverPendingOrder may still sync this order later.
                    orderService.resetPaymentState()
                    return Result.failure(Exception(alipayResult.message))
                }
            }
        }

        Log.w("CommerceManager", "⚠️ purchase 进入 mock 模式 productId=$productId orderNo=$orderNo")
        // Mock 订单：等待后直接同步
        delay(500) // 模拟支付延迟
        // The third syncOrder argument is false for cloud storage products and true otherwise; the
        // marker is then cleared whether or not the mock sync reported paid.
        val isCloudStorageProduct = CloudStorageProductIds.isCloudStorageProductId(productId)
        val isPaid = orderService.syncOrder(
            orderNo,
            null,
            !isCloudStorageProduct,
        ).getOrNull() == true
        orderService.clearPendingOrder()
        return Result.success(isPaid)
    }

    /**
     * 恢复购买：检查是否有待处理订单，自动恢复。
     */
    suspend fun recoverPendingOrder(): Boolean {
        if (!loggedIn.value) return false
        // Without a saved order number there is nothing to recover, and no network call is made.
        val pending = orderService.getPendingOrderNo() ?: return false

        Log.d("CommerceManager", "recoverPendingOrder 发现待恢复订单 orderNo=${pending}")
        return try {
            // A failed Result from the retrying sync counts as unpaid, while a thrown exception
            // goes to the catch below.
            val isPaid = orderService.syncRetryDefaults(
                orderNo = pending,
                tradeNo = null,
            ).getOrNull() == true

            if (isPaid) {
                orderService.clearPendingOrder()
                // After a confirmed payment the subscription status is refreshed, and the
                // entitlement token only when that status reports Pro.
                val refreshResult = proSync.refreshSubscriptionStatus()
                if (refreshResult.isSuccess && refreshResult.getOrNull() == true) {
                    proSync.refreshEntitlementToken()
                }
                Log.d("CommerceManager", "recoverPendingOrder 恢复成功 orderNo=${pending}")
            } else {
                // Server didn't confirm the order but local state says Pro: clear the pending marker.
                if (isPro) {
                    // Clearing here stops later recovery calls from syncing an unconfirmed order
                    // for a user who is already Pro.
                    orderService.clearPendingOrder()
                    Log.d("CommerceManager", "recoverPendingOrder 订单未确认但已是 Pro，清理 pending orderNo=$pending")
                } else {
                    Log.d("CommerceManager", "recoverPendingOrder 订单仍未支付 orderNo=$pending")
                }
            }
            isPaid
        } catch (e: Exception) {
            Log.w("CommerceManager", "recoverPendingOrder 恢复失败 orderNo=$pending", e)
            // Already Pro: drop the pending order
            if (isPro) {
                // For a user who is not Pro, the marker is kept, so a later call gets another
                // recovery attempt.
                orderService.clearPendingOrder()
            }
            false
        }
    }

    /**
     * 刷新产品列表，并同步拉取 Pro 产品 ID 更新到 [ProManager]。
     */
    suspend fun refreshProducts() {
        try {
            // The catalog is replaced only on a successful response; a non-2xx code or an
            // exception leaves the previous list in place and skips the Pro ID fetch.
            val response = subscriptionApi.getPaymentProducts()
            if (!response.isSuccessful) {
                Log.w("CommerceManager", "getPaymentProducts failed: ${response.code()}")
                return
            }

            val body = response.body().orEmpty()
            // Items that toProductModel rejects are dropped, so the loaded count can be lower than
            // raw; a null body gives an empty catalog.
            _products.value = body.mapNotNull { it.toProductModel() }
            Log.d("CommerceManager", "Products loaded: ${_products.value.size} items (raw=${body.size})")

            // Sync Pro product IDs
            val proResp = subscriptionApi.getProProductIds()
            if (proResp.isSuccessful) {
                val proIds = proResp.body()?.proProductIds.orEmpty()
                // Pro IDs are pushed only when this second call succeeds; a null body or field
                // sends an empty list.
                proManager.updateProProducts(proIds)
            }
        } catch (e: Exception) {
            Log.w("CommerceManager", "Refresh products failed", e)
        }
    }

    /**
     * 拉取并更新订阅状态，成功且为 Pro 时刷新权益 token。
     */
    suspend fun refreshSubscription() {
        if (!loggedIn.value) return
        try {
            // A failed Result or a false status both skip the token refresh.
            val refreshResult = proSync.refreshSubscriptionStatus()
            if (refreshResult.getOrNull() == true) {
                proSync.refreshEntitlementToken()
            }
        } catch (e: Exception) {
            Log.w("CommerceManager", "Refresh subscription failed", e)
        }
    }

    /**
     * 恢复购买：检查待处理订单 + 刷新用户态。
     */
    suspend fun restorePurchase(): RestorePurchaseOutcome {
        if (!loggedIn.value) {
            return RestorePurchaseOutcome(isPro = false, error = null)
        }
        // Recovery runs first so a freshly confirmed order is reflected in the status refresh
        // below; its return value is not used.
        recoverPendingOrder()

        var restoreError: String? = null
        try {
            proSync.refreshSubscriptionStatus().fold(
                onSuccess = { accountPro ->
                    if (accountPro) {
                        proSync.refreshEntitlementToken()
                    }
                },
                onFailure = { e ->
                    restoreError = e.message ?: "刷新订阅状态失败"
                },
            )
        } catch (e: Exception) {
            // A thrown exception's message may be null, unlike the onFailure path, which supplies
            // fallback text.
            restoreError = e.message
            Log.w("CommerceManager", "restorePurchase refreshSubscription failed", e)
        }

        // Re-check after recovery
        val nowPro = isPro
        return RestorePurchaseOutcome(
            isPro = nowPro,
            error = if (nowPro) null else restoreError,
        )
    }

    /** 判断当前是否为 Pro 用户 */
    val isPro: Boolean
        get() {
            // Reads current values synchronously with the same rule as state, so callers get an
            // answer without collecting the flow.
            val syncState = proSync.stateFlow.value
            // 后端已明确返回订阅状态时，以后端状态为准。
            if (syncState.hasAuthoritativeStatus) {
                return syncState.effectiveIsPro
            }

            return appState.isProFlow.value
        }

    suspend fun cancelOrder(orderNo: String): Result<Unit> {
        // The order payload is discarded; only success or failure is passed on.
        return orderService.cancelOrder(orderNo).map { }
    }

    /** 单产品优惠列表，供计划弹窗 / 创建订单对齐展示。 */
    suspend fun fetchAvailableOffers(productId: String): AvailableOffersResponse? {
        // Returns null when logged out, on a non-2xx code or on an exception; a successful
        // response may still carry a null body.
        if (!loggedIn.value) return null
        return try {
            val resp = subscriptionApi.getAvailableOffers(productId)
            if (!resp.isSuccessful) {
                android.util.Log.w(
                    "CommerceManager",
                    "fetchAvailableOffers ${resp.code()} productId=$productId",
                )
                return null
            }
            resp.body()
        } catch (e: Exception) {
            android.util.Log.w("CommerceManager", "fetchAvailableOffers failed productId=$productId", e)
            null
        }
    }

    suspend fun fetchProDevices(): ProDevicesResponse? {
        // Same null rules as fetchAvailableOffers: logged out, non-2xx code or exception.
        if (!loggedIn.value) return null
        return try {
            val resp = subscriptionApi.listProDevices()
            if (!resp.isSuccessful) {
                android.util.Log.w("CommerceManager", "listProDevices ${resp.code()}")
                return null
            }
            resp.body()
        } catch (e: Exception) {
            android.util.Log.w("CommerceManager", "fetchProDevices failed", e)
            null
        }
    }

    /**
     * 拉取订单列表（第 1 页，50 条），返回第一笔**服务端仍为 PENDING** 且未过 [PaymentOrderListItemDto.expireAt]
     * 的可支付订阅单。
     */
    suspend fun getPendingSubscriptionPaymentOrder(): PendingSubscriptionPaymentOrder? {
        return try {
            if (!loggedIn.value) return null
            // Only the first page of 50 orders is checked, so a pending order beyond it is not
            // found.
            val resp = subscriptionApi.listPaymentOrders(page = 1, limit = 50)
            if (!resp.isSuccessful || resp.body() == null) {
                android.util.Log.w("CommerceManager", "listPaymentOrders failed code=${resp.code()}")
                return null
            }
            val now = Instant.now()
            // Orders are scanned in server order and the first that passes every filter wins. It
            // needs an order number and product ID, status PENDING, a product other than the fixed
            // and cloud storage IDs, and an expiry that is missing, unparseable or later than now.
            resp.body()!!.data.firstNotNullOfOrNull { dto: PaymentOrderListItemDto ->
                val orderNo = dto.orderNo ?: return@firstNotNullOfOrNull null
                val pid = dto.productId ?: return@firstNotNullOfOrNull null
                if (dto.status != "PENDING") return@firstNotNullOfOrNull null
                if (pid == "selrotec_development" ||
                    CloudStorageProductIds.isCloudStorageProductId(pid) ||
                    pid == "selrotec_pro_demo"
                ) {
                    return@firstNotNullOfOrNull null
                }
                val expireStr = dto.expireAt
                if (!expireStr.isNullOrBlank()) {
                    try {
                        // An expiry equal to now counts as expired, because isAfter is strict.
                        if (!Instant.parse(expireStr).isAfter(now)) return@firstNotNullOfOrNull null
                    } catch (_: Exception) {
                        // 解析失败则不剔除
                    }
                }
                // Prefers a non-blank amountYuan, else treats amount as cents (1990 becomes
                // "19.90"), else shows a dash.
                val displayAmount = dto.amountYuan?.takeIf { it.isNotBlank() }
                    ?: dto.amount?.let { cents -> "%.2f".format(cents / 100.0) }
                    ?: "—"
                PendingSubscriptionPaymentOrder(
                    orderNo = orderNo,
                    amountYuan = displayAmount,
                    productName = dto.productName,
                    productId = pid,
                )
            }
        } catch (e: Exception) {
            android.util.Log.w("CommerceManager", "getPendingSubscriptionPaymentOrder failed", e)
            null
        }
    }

    private fun SubscriptionProductItem.toProductModel(): ProductModel? {
        return try {
            // Only an explicit false hides an item; a null showOnPaywall keeps it.
            if (showOnPaywall == false) return null
            if (!ArgumentAccess.isValidProductId(productId)) return null
            // The local productId shadows the property from here on, and a blank ID returns null
            // at this step.
            val productId = productId.takeIf { it.isNotBlank() } ?: return null

            // Map product to localized display
            val productType = when {
                // Only -1 marks a lifetime product; every other value, including other negatives,
                // is a subscription.
                days == -1 -> ProductType.LIFETIME
                else -> ProductType.SUBSCRIPTION
            }

            // Negative prices are clamped to 0 for both display and basePriceCents; 2990 cents
            // shows as "¥ 29.90".
            val price = priceCents.coerceAtLeast(0)
            // -1 gets the lifetime text, 365 or more days the yearly text, and anything else, such
            // as 30, the flexible text.
            val subtitle = when {
                days == -1 -> "一次购买，永久使用"
                days >= 365 -> "按年订阅，享受持续更新"
                else -> "灵活订阅，随时取消"
            }

            // Any negative days is stored as -1, while type stays SUBSCRIPTION unless it was
            // exactly -1; days = -5 gives SUBSCRIPTION with days -1.
            ProductModel(
                id = productId,
                name = name,
                description = subtitle,
                priceDisplay = "¥ ${String.format("%.2f", price / 100.0)}",
                type = productType,
                days = if (days >= 0) days else -1,
                marketingCopy = marketingCopy?.takeIf { it.isNotBlank() },
                basePriceCents = price,
                availableOffers = availableOffers.orEmpty(),
            )
        } catch (e: Exception) {
            // An exception while mapping drops just this item, so one bad entry does not abort the
            // whole catalog load.
            android.util.Log.w("CommerceManager", "toProductModel failed for item: productId=${productId}", e)
            null
        }
    }
}
