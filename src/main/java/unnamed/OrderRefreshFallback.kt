/*
 * Finds the order behind a set of pending rolls by trying up to three lookup tokens in turn, and
 * writes the rolls back once that order is no longer awaiting payment. run queries by the order
 * number first, and only on a miss fetches the payment order to try its development order number
 * and then its secret. A shared set of tried tokens keeps any value from being queried twice.
 * Every Exception is logged and swallowed, so run returns nothing to its caller.
 */
package unnamed

import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.subscription.PaymentOrderDto

/**
 * 挂单卷订单侧兜底查询。
 *
 * 依次用 orderNo 本身、支付单的 developmentOrderNumber、兼容的 developmentOrderSecret
 * 作为 token 查询订单；命中且订单 rawStatus 已非待支付时，按订单回写这些卷。
 * 支付单 status 只用于日志。
 */
internal class OrderRefreshFallback(
    private val viewModel: FilmRollViewModel,
    private val orderNo: String,
    private val rolls: List<FilmRollEntity>,
) {
    suspend fun run() {
        val rollIds = rolls.map { it.id }
        try {
            var orderInfo: OrderDto? = null
            var payStatus: String? = null
            // 已试过的 token，避免支付单给出的值恰好等于已试过的 token 时重复查询。
            val triedTokens = mutableSetOf<String>()
            // 第一优先：orderNo 本身。
            triedTokens.add(orderNo)
            orderInfo = viewModel.refreshOrderByToken(
                token = orderNo,
                paymentOrderNumber = orderNo,
                strategyName = "local-orderNumber",
            )
            if (orderInfo == null) {
                // 第二优先：查支付单拆应用订单号。
                val paymentOrder: PaymentOrderDto? = viewModel.dataStore.queryPaymentOrder(orderNo).getOrNull()
                payStatus = paymentOrder?.status?.trim()?.uppercase()
                val devOrderNo = paymentOrder?.developmentOrderNumber?.trim().orEmpty()
                // A whitespace-only number trims to empty and is skipped without a query.
                if (devOrderNo.isNotEmpty() && triedTokens.add(devOrderNo)) {
                    orderInfo = viewModel.refreshOrderByToken(
                        token = devOrderNo,
                        paymentOrderNumber = orderNo,
                        strategyName = "developmentOrderNumber",
                    )
                }
                // 第三优先：兼容旧的 developmentOrderSecret。
                if (orderInfo == null) {
                    val devOrderSecret = paymentOrder?.developmentOrderSecret?.trim().orEmpty()
                    if (devOrderSecret.isNotEmpty() && triedTokens.add(devOrderSecret)) {
                        orderInfo = viewModel.refreshOrderByToken(
                            token = devOrderSecret,
                            paymentOrderNumber = orderNo,
                            strategyName = "developmentOrderSecret(legacy)",
                        )
                    }
                }
            }
            if (orderInfo == null) {
                // 已尝试所有兜底路径仍脱靶（payStatus 仅用于打印）。
                Log.d("FilmRollViewModel", "⏳ [OrderRefresh] 挂单卷兜底所有 token 均未查到 order：orderNo=$orderNo triedTokens=${triedTokens.size} payStatus=${payStatus?.ifEmpty { "<empty>" } ?: "<no-detail>"}")
                return
            }
            // 只认 rawStatus：缺失或 PENDING_PAYMENT 均视为仍待支付。
            val orderRaw = orderInfo.rawStatus?.trim()?.uppercase().orEmpty()
            if (orderRaw.isEmpty() || orderRaw == "PENDING_PAYMENT") {
                // 订单侧仍待支付，不回写。
                // 命中的 token 即最后加入 triedTokens 的那个。
                Log.d("FilmRollViewModel", "⏳ [OrderRefresh] 挂单卷订单侧仍为待支付：orderNo=$orderNo hitToken=${triedTokens.lastOrNull()?.take(8)}… orderRaw=${orderRaw.ifEmpty { "<empty>" }}")
                return
            }
            // 订单侧已完成 —— 按订单回写卷状态。
            val bindings = viewModel.loadFrameFormatsByRollIds(rollIds)
            // The view model is told only after this returns; if loading or binding throws, the
            // catch skips that notice.
            viewModel.filmRepository.bindRollsToExistingOrder(orderInfo, rollIds, bindings)
            viewModel.onFallbackBound(rollIds)
            Log.d("FilmRollViewModel", "✅ [OrderRefresh] 挂单卷兜底命中 orderRaw=${orderRaw}：orderNo=$orderNo hitToken=${triedTokens.lastOrNull()?.take(8)}… rolls=${rollIds.size} 已按订单真实状态回写")
        } catch (e: Exception) {
            // Kotlin's CancellationException is an Exception, so a cancellation inside these calls
            // also ends here.
            Log.w("FilmRollViewModel", "⚠️ [OrderRefresh] 挂单卷兜底查询失败 orderNo=$orderNo", e)
        }
    }
}
