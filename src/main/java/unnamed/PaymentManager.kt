/*
 * Creates payment orders on the server, opens the Alipay client with the order string the server
 * returns, and then polls the server until it reports the order as PAID. Each step publishes its
 * progress to one StateFlow that callers observe. The usual sequence is CreatingOrder,
 * WaitingForPayment and Verifying, ending in Success, Failed or Idle. While a payment is in
 * progress, the order number is kept in private shared preferences so it can be synced or
 * cancelled later, and a stored entry older than 24 hours is dropped when read. The expected call
 * order is createOrder, then pay with the returned orderNo, which re-fetches the order, saves it
 * as pending, launches the client and syncs with retries.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.selrotec.BuildConfig
import android.util.Log

import com.selrotec.data.remote.subscription.CreatePaymentOrderRequest
import com.selrotec.data.remote.subscription.PaymentOrderDto
import com.selrotec.data.remote.subscription.SubscriptionApi
import com.selrotec.data.remote.subscription.SyncPaymentRequest

import dagger.hilt.android.qualifiers.ApplicationContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

import javax.inject.Inject

/**
 * subscriptionRefresher is called only from syncOrder, after a confirmed PAID status, and only
 * when refreshSubscriptionAfter is true.
 */
class PaymentManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val subscriptionApi: SubscriptionApi,
    private val subscriptionRefresher: SubscriptionManager
) {
    companion object {
        private const val TAG = "PaymentManager"
        private const val PREFS = "payment_prefs"
        /**
         * This key and the timestamp key below are always written and removed together, and
         * getPendingOrderNo uses the timestamp to expire the order number.
         */
        private const val KEY_LAST_PENDING_ORDER = "pending_order_no"
        private const val KEY_PENDING_ORDER_TIME = "pending_order_time"

        private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"
        private const val ALIPAY_PACKAGE_RC = "com.eg.android.AlipayGphoneRC"

        /**
         * isAlipayInstalled reports true if either package is present.
         */
        private val ALIPAY_PACKAGES = listOf(ALIPAY_PACKAGE, ALIPAY_PACKAGE_RC)
    }

    /**
     * Lazy, so the preferences file is opened on the first pending-order call rather than at
     * injection.
     */
    private val prefs by lazy { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    /**
     * Every method writes its progress through this one field, so the observed value reflects
     * whichever call wrote last.
     */
    private val _paymentState = MutableStateFlow<PaymentState>(PaymentState.Idle)
    val paymentState: StateFlow<PaymentState> = _paymentState.asStateFlow()

    /**
     * clientFlavor is always filled from the build type here, so submitOrder's blank-flavor
     * fallback never applies to orders made through this path.
     */
    suspend fun createOrder(
        productId: String,
        source: String,
        appVersion: String?,
        offerCode: String? = null
    ): Result<OrderResponse> = submitOrder(
        CreatePaymentOrderRequest(
            productId = productId,
            offerCode = offerCode,
            clientFlavor = currentClientFlavorName(),
            source = source
        )
    )

    /**
     * Uses syncWithRetry's defaults, so a confirmed payment does refresh the subscription, unlike
     * the sync inside pay, which passes false.
     */
    suspend fun syncRetryDefaults(orderNo: String, tradeNo: String?): Result<Boolean> = syncWithRetry(orderNo, tradeNo = tradeNo)

    suspend fun submitOrder(request: CreatePaymentOrderRequest): Result<OrderResponse> {
        // Set before the network call, so observers see progress even when the request then
        // throws.
        _paymentState.value = PaymentState.CreatingOrder(request.productId)
        return try {
            // A null or blank flavor is replaced from the build type, for example an empty flavor
            // becomes "release" on a release build.
            val finalizedRequest = request.takeIf { !it.clientFlavor.isNullOrBlank() }
                ?: request.copy(clientFlavor = currentClientFlavorName())
            // Any exception from the request, including a missing success body, lands in the catch
            // below, which marks the state Failed with an empty orderNo.
            requestPaymentOrder(finalizedRequest)
        } catch (e: Exception) {
            Log.e(TAG, "Create order failed", e)
            _paymentState.value = PaymentState.Failed("", e.message ?: "未知错误")
            Result.failure(e)
        }
    }

    /**
     * Does not catch exceptions itself, so callers other than submitOrder must handle thrown
     * network errors.
     */
    internal suspend fun requestPaymentOrder(request: CreatePaymentOrderRequest): Result<OrderResponse> {
        val response = subscriptionApi.createPaymentOrder(request)
        if (response.isSuccessful) {
            // Assumes a successful response always has a body, so a null body throws here.
            val body = response.body()!!
            val orderNo = body.orderNo
            // orderNo is the only required field; the other text fields fall back to empty
            // strings.
            if (orderNo == null) {
                _paymentState.value = PaymentState.Failed("", "创建订单失败: 响应缺少 orderNo")
                return Result.failure(Exception("创建订单失败: 响应缺少 orderNo"))
            }
            val orderInfo = body.alipayOrderStr.orEmpty()
            val amount = body.amount.orEmpty()
            val productName = body.productName.orEmpty()
            // Only an explicit true counts, so a null mock flag is treated as false.
            val isMock = body.mock == true
            val result = OrderResponse(
                orderNo = orderNo,
                orderInfo = orderInfo,
                amount = amount,
                productName = productName,
                mock = isMock,
                developmentOrderNumber = body.developmentOrderNumber,
                developmentOrderSecret = body.developmentOrderSecret,
                sandbox = body.sandbox
            )
            _paymentState.value = WaitingForPayment(orderNo, orderInfo)
            Log.d(
                TAG,
                "Order created: orderNo=$orderNo amount=${body.amount} mock=$isMock dev=${body.developmentOrderSecret != null}"
            )
            return Result.success(result)
        } else {
            // The error body is read into a string once, and that same string is passed to all
            // three parsers below.
            val errorBody = response.errorBody()?.string()

            // 已有待支付订单的冲突：
            //  服务端把冲突订单的 orderNo、amount、expireAt 放在 pendingOrder 里，
            //  这里把冲突态原样返回给调用方。
            parsePendingOrderConflict(errorBody)?.let { conflict ->
                _paymentState.value = PaymentState.Idle
                // The conflict is returned as a failure but the state goes back to Idle, so
                // callers distinguish it by its exception type.
                return Result.failure(conflict)
            }

            // 当前 PRO 来自 Apple App Store 时，服务端返回 CROSS_PLATFORM_PURCHASE_BLOCKED
            // 向 UI 返回可读错误，不让 PaymentState 卡 Success/Failed
            when (parseCode(errorBody)) {
                "CROSS_PLATFORM_PURCHASE_BLOCKED" -> {
                    val msg = extractErrorMessage(errorBody, "当前 PRO 来自 Apple App Store，请在 iPhone/iPad 管理订阅")
                    _paymentState.value = PaymentState.Idle   // 回到初始态，不留 Failed 残影
                    // A dedicated exception type lets callers tell this case apart from a generic
                    // create failure.
                    return Result.failure(CrossPlatformException(msg))
                }
            }
            // Any other error uses the body's "error" field if present, else the fallback text,
            // and leaves the state as Failed.
            val msg = extractErrorMessage(errorBody, "创建订单失败")
            _paymentState.value = PaymentState.Failed("", msg)
            return Result.failure(Exception(msg))
        }
    }

    /**
     * Any build type other than beta or debug, including unknown ones, is reported as "release".
     */
    private fun currentClientFlavorName(): String = when (BuildConfig.BUILD_TYPE) {
        "beta" -> "beta"
        "debug" -> "debug"
        else -> "release"
    }

    /**
     * Reads the order only and never changes paymentState; a success with an empty body is treated
     * as a failure.
     */
    suspend fun queryPaymentOrder(orderNo: String): Result<PaymentOrderDto> {
        return try {
            val response = subscriptionApi.getPaymentOrder(orderNo)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                val msg = extractErrorMessage(response.errorBody()?.string(), "查询支付单失败")
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun savePendingOrder(orderNo: String) {
        // apply() writes asynchronously, and the saved time starts the 24-hour expiry window.
        prefs.edit()
            .putString(KEY_LAST_PENDING_ORDER, orderNo)
            .putLong(KEY_PENDING_ORDER_TIME, System.currentTimeMillis())
            .apply()
        Log.d(TAG, "Pending order saved: $orderNo")
    }

    fun getPendingOrderNo(): String? {
        val orderNo = prefs.getString(KEY_LAST_PENDING_ORDER, null) ?: return null
        val time = prefs.getLong(KEY_PENDING_ORDER_TIME, 0L)
        // The limit is 86,400,000 ms. An order saved at 10:00 and read after 10:00 the next day is
        // cleared and null is returned, and a missing timestamp defaults to 0, so it always counts
        // as expired.
        if (System.currentTimeMillis() - time > 24 * 60 * 60 * 1000L) {
            Log.d(TAG, "Pending order expired: $orderNo")
            clearPendingOrder()
            return null
        }
        return orderNo
    }

    fun clearPendingOrder() {
        prefs.edit()
            .remove(KEY_LAST_PENDING_ORDER)
            .remove(KEY_PENDING_ORDER_TIME)
            .apply()
        Log.d(TAG, "Pending order cleared")
    }

    suspend fun cancelOrder(orderNo: String): Result<Boolean> {
        return try {
            val response = subscriptionApi.cancelPaymentOrder(orderNo)
            if (response.isSuccessful) {
                // Only clears storage when the stored order is the one cancelled, so a different
                // pending order stays saved; reading it may also clear it if expired.
                if (getPendingOrderNo() == orderNo) clearPendingOrder()
                // On failure the state is left unchanged, and only a successful cancel resets it
                // to Idle.
                _paymentState.value = PaymentState.Idle
                Log.d(TAG, "cancelOrder 成功 orderNo=$orderNo")
                Result.success(true)
            } else {
                val msg = extractErrorMessage(response.errorBody()?.string(), "取消订单失败")
                Log.w(TAG, "cancelOrder 失败 orderNo=$orderNo err=$msg")
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            Log.w(TAG, "cancelOrder 异常 orderNo=$orderNo", e)
            Result.failure(e)
        }
    }

    suspend fun launchAlipay(activity: Activity, orderStr: String): ApiResult =
        withContext(Dispatchers.IO) {
            // Runs the handler on the IO dispatcher with a new handler each call, so the caller's
            // thread is not held while it runs.
            AlipayHandler(context).pay(orderStr, activity)
        }

    fun isAlipayInstalled(): Boolean {
        // any() stops at the first installed package.
        val installed = ALIPAY_PACKAGES.any { pkg ->
            val pm = context.packageManager
            try {
                // API 33 and above require the PackageInfoFlags overload, and older versions use
                // the deprecated int-flag overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val flags = PackageManager.PackageInfoFlags.of(0)
                    pm.getPackageInfo(pkg, flags)
                } else {
                    @Suppress("DEPRECATION")
                    pm.getPackageInfo(pkg, 0)
                }
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            } catch (e: Throwable) {
                Log.w(TAG, "isAlipayPackageInstalled($pkg)", e)
                false
            }
        }
        Log.d(TAG, "isAlipayInstalled=$installed")
        return installed
    }

    suspend fun pay(activity: Activity, orderNo: String): Result<Boolean> {
        // Re-queries the server instead of reusing createOrder's string, so it also works for an
        // order created earlier.
        val queryResult = queryPaymentOrder(orderNo)
        if (queryResult.isFailure) {
            // Returns before any state change or storage write.
            return Result.failure(queryResult.exceptionOrNull() ?: Exception("查询挂单失败"))
        }

        val orderDto = queryResult.getOrThrow()
        val orderStr = orderDto.alipayOrderStr.orEmpty()

        // An already-paid order returns true without launching the client, changing state or
        // clearing the stored pending order.
        if (orderDto.status == "PAID") {
            return Result.success(true)
        }

        // With no order string, the server's alipayError text is used as the failure reason when
        // present.
        if (orderStr.isBlank()) {
            val reason = orderDto.alipayError
                ?: "服务端未返回支付串，请稍后重试或取消挂单"
            return Result.failure(Exception(reason))
        }

        // Saved before launch, so the order stays recorded if the flow is interrupted while the
        // client app is open.
        savePendingOrder(orderNo)
        _paymentState.value = WaitingForPayment(orderNo, orderStr)

        val payResult = launchAlipay(activity, orderStr)
        // Both success-like outcomes sync with refreshSubscriptionAfter false, and only a Success
        // result supplies a trade number parsed from its text. A rejection or failure resets the
        // state to Idle but leaves the pending order saved.
        val isVerified = when (payResult) {
            is ApiResult.Success -> {
                val tradeNo = DiagnosticsUtils.extractTradeNoFromText(payResult.resultStr)
                syncWithRetry(orderNo, 3, 2000, tradeNo, false)
            }
            is ApiResult.PendingMessage -> syncWithRetry(orderNo, 3, 2000, refreshSubscriptionAfter = false)
            is ApiResult.ApiRejected -> {
                resetPaymentState()
                return Result.failure(PaymentCancelled(orderNo))
            }
            is FailedState -> {
                resetPaymentState()
                return Result.failure(Exception(payResult.message))
            }
        }

        // A sync failure counts as not verified, so pay returns success(false) rather than a
        // failure and keeps the pending order for a later sync.
        val verifiedResult = isVerified.getOrDefault(false)

        if (verifiedResult) {
            clearPendingOrder()
        }
        return Result.success(verifiedResult)
    }

    suspend fun syncOrder(
        orderNo: String,
        tradeNo: String? = null,
        // true = 支付确认后在这里刷新订阅状态; false = 跳过订阅刷新
        refreshSubscriptionAfter: Boolean = false,
    ): Result<Boolean> {
        // Verifying is set on every call, including each retry from syncWithRetry.
        _paymentState.value = PaymentState.Verifying(orderNo)
        Log.d(TAG, "sync 开始 orderNo=$orderNo tradeNo=${tradeNo != null} refreshSub=$refreshSubscriptionAfter")
        return try {
            val response = subscriptionApi.syncPaymentOrder(orderNo, SyncPaymentRequest(tradeNo = tradeNo))
            Log.d(TAG, "sync 响应 orderNo=$orderNo code=${response.code()} status=${response.body()?.status} paidAt=${response.body()?.paidAt}")
            if (response.isSuccessful) {
                // Only the exact status "PAID" counts as paid, and any other status yields
                // success(false).
                val status = response.body()!!.status
                val isPaid = status == "PAID"
                if (isPaid) {
                    _paymentState.value = PaymentState.Success(orderNo)
                    if (refreshSubscriptionAfter) {
                        subscriptionRefresher.refreshSubscriptionStatus()
                        Log.d(TAG, "Payment confirmed: orderNo=$orderNo 已刷新订阅状态")
                    } else {
                        // 这里只报成功, 不再请求订阅状态
                        Log.d(TAG, "Payment confirmed: orderNo=$orderNo (冲扫单，跳过订阅刷新)")
                    }
                } else {
                    // 服务端尚未确认：返回 Result.success(false) 而非 Failure。
                    _paymentState.value = WaitingForPayment(orderNo, "")
                    Log.d(TAG, "Payment not confirmed yet: orderNo=$orderNo status=$status 服务端仍为待支付")
                }
                Result.success(isPaid)
            } else {
                // A missing error body becomes an empty string, which extractErrorMessage turns
                // into the fallback message.
                val errMsg = response.errorBody()?.string() ?: ""
                val msg = extractErrorMessage(errMsg, "同步订单状态失败")
                Log.e(TAG, "sync 失败 orderNo=$orderNo code=${response.code()} body=$errMsg")
                _paymentState.value = PaymentState.Failed(orderNo, msg)
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Sync payment result failed orderNo=$orderNo", e)
            _paymentState.value = PaymentState.Failed(orderNo, e.message ?: "未知错误")
            Result.failure(e)
        }
    }

    /**
     * With the defaults, the first sync runs at once and retries wait 2000, 4000 and 8000 ms,
     * which makes up to four calls and 14 s of waiting. A maxRetries of 0 means only the first
     * call.
     */
    suspend fun syncWithRetry(
        orderNo: String,
        maxRetries: Int = 3,
        initialDelayMs: Long = 2000L,
        tradeNo: String? = null,
        // 首轮同步与各轮重试都传入同一个 refreshSubscriptionAfter
        refreshSubscriptionAfter: Boolean = true
    ): Result<Boolean> {
        val firstResult = syncOrder(orderNo, tradeNo, refreshSubscriptionAfter)
        // A failed first call does not stop the loop; failures are retried the same way as unpaid
        // results.
        if (firstResult.isSuccess && firstResult.getOrNull() == true) {
            return firstResult
        }

        var lastResult = firstResult
        var delayMs = initialDelayMs
        repeat(maxRetries) { attempt ->
            Log.d(TAG, "syncRetry attempt=${attempt + 1}/$maxRetries delay=${delayMs}ms orderNo=$orderNo")
            delay(delayMs)
            // tradeNo is sent only on the first call, and retries omit it.
            val result = syncOrder(orderNo, refreshSubscriptionAfter = refreshSubscriptionAfter)
            lastResult = result
            if (result.isSuccess && result.getOrNull() == true) {
                Log.d(TAG, "syncRetry 成功 attempt=${attempt + 1} orderNo=$orderNo")
                return result
            }
            delayMs *= 2
        }
        // Returns the last attempt's result, either success(false) or a failure, with paymentState
        // left as that attempt set it.
        return lastResult
    }


    /**
     * For example, {"error":"x"} gives "x", while a non-JSON body, a blank body or a missing or
     * blank "error" field gives the fallback.
     */
    private fun extractErrorMessage(json: String?, fallback: String): String {
        if (json.isNullOrBlank()) return fallback
        return try {
            val obj = JSONObject(json.trim())
            obj.optString("error").takeIf { it.isNotBlank() } ?: fallback
        } catch (_: Exception) {
            fallback
        }
    }

    private fun parsePendingOrderConflict(json: String?): PendingOrderConflict? {
        if (json.isNullOrBlank()) return null
        return try {
            val obj = JSONObject(json.trim())
            // The result is null unless the code matches one of the two pending codes and a
            // pendingOrder object with a non-blank orderNo exists. A blank amount or expireAt
            // becomes null.
            when (val code = obj.optString("code")) {
                "STORAGE_ORDER_PENDING", "SUBSCRIPTION_ORDER_PENDING" -> {
                    val pending = obj.optJSONObject("pendingOrder") ?: return null
                    PendingOrderConflict(
                        obj.optString("error").takeIf { it.isNotBlank() } ?: "已有待支付订单",
                        pending.optString("orderNo").takeIf { it.isNotBlank() } ?: return null,
                        pending.optString("amount").takeIf { it.isNotBlank() },
                        pending.optString("expireAt").takeIf { it.isNotBlank() },
                        code,
                    )
                }
                else -> null
            }
        } catch (_: Exception) {
            null
        }
    }

    /** 仅解析响应体里的 code 字段（用于错误码分流） */
    private fun parseCode(json: String?): String? {
        // Blank input, non-JSON text or a blank code all give null.
        if (json.isNullOrBlank()) return null
        return try {
            JSONObject(json.trim()).optString("code").takeIf { it.isNotBlank() }
        } catch (_: Exception) { null }
    }

     /**
      * Public so callers can clear a leftover state; pay also uses it after a rejected or failed
      * launch.
      */
     fun resetPaymentState() {
        _paymentState.value = PaymentState.Idle
    }
}
