/*
 * Refreshes order status for the view model's film rolls, at most once per owner.repairVersion
 * milliseconds. It takes the current roll list and sends official-lab pending-payment rolls to
 * refreshUnboundOrders. Rolls that carry a secret go to refreshSecretOrders, and the refreshed
 * results are then logged. owner.thumbState is true while work runs and is reset in the finally
 * block.
 */
package unnamed

import android.util.Log
import java.util.Locale

class OrderRefreshLambda(
    private val owner: FilmRollViewModel,
) {

    suspend operator fun invoke() {
        try {
        val now = System.currentTimeMillis()
        // Example: the last request was at 1000, repairVersion is 3000 and now is 3500; 2500 <
        // 3000, so this call is skipped.
        if (now - owner.lastRequestMillis < owner.repairVersion) {
            Log.d("FilmRollViewModel", "⏳ [OrderRefresh] 跳过刷新（防抖中，距离上次刷新 ${now - owner.lastRequestMillis}ms）")
            return
        }
        val rolls = owner.filmRollsFlow.flow.value
        if (rolls == null) {
            Log.w("FilmRollViewModel", "⚠️ [OrderRefresh] filmRolls.value 为 null，跳过刷新")
            return
        }
        Log.d("FilmRollViewModel", "📋 [OrderRefresh] 当前共有 ${rolls.size} 个胶卷")
        // Keeps whole rolls, not their secrets; a non-empty but blank secret, such as a single
        // space, still passes here.
        val secrets = rolls.mapNotNull { roll ->
            val s = roll.secret
            if (s.isNullOrEmpty()) null else roll
        }
        Log.d("FilmRollViewModel", "📋 [OrderRefresh] 其中有 ${secrets.size} 个胶卷有订单secret")
        // Status is trimmed and upper-cased with Locale.ROOT, so " pending_payment " also matches.
        val rogueOrders = rolls.filter { roll ->
            roll.labId == "selrotec_static" &&
                !roll.orderNumber.isNullOrBlank() &&
                roll.rawStatus?.trim()?.uppercase(Locale.ROOT) == "PENDING_PAYMENT"
        }
        Log.d("FilmRollViewModel", "📋 [OrderRefresh] 其中有 ${rogueOrders.size} 个官方挂单卷（rawStatus=PENDING_PAYMENT，走支付单→订单真实状态兜底）")
        if (secrets.isEmpty() && rogueOrders.isEmpty()) {
            Log.d("FilmRollViewModel", "⚠️ [OrderRefresh] 没有可刷新的订单，跳过刷新")
            return
        }
        // The timestamp moves only when there is work, so skipped calls do not extend the wait.
        owner.lastRequestMillis = now
        owner.thumbState.value = true
        if (rogueOrders.isNotEmpty()) {
            try {
                // A failure here is logged, and the secret-based refresh still runs.
                owner.refreshUnboundOrders(ArrayList(rogueOrders))
            } catch (e: Exception) {
                Log.w("FilmRollViewModel", "[OrderRefresh] 支付单兜底刷新异常", e)
            }
        }
        if (secrets.isEmpty()) {
            Log.d("FilmRollViewModel", "✅ [OrderRefresh] 无 secret 卷需要刷新，兜底链路结束")
            return
        }
        Log.d("FilmRollViewModel", "🔄 [OrderRefresh] 开始刷新 ${secrets.size} 个订单状态")
        secrets.forEach { entity ->
            Log.d("FilmRollViewModel", "   - rollId=${entity.id}: status=${entity.orderStatus}, rawStatus=${entity.rawStatus}, trackingNumber=${entity.trackingNumber}, secret=***")
        }
        // Pairs each roll id with its trimmed secret; a secret made only of spaces drops out here,
        // which is why the list is checked for emptiness again.
        val orders = secrets.mapNotNull { roll ->
            val trimmed = roll.secret?.trim()?.toString()
            if (trimmed.isNullOrEmpty()) null else roll.id to trimmed
        }
        if (orders.isEmpty()) {
            Log.d("FilmRollViewModel", "⚠️ [OrderRefresh] 没有有效的订单secret，跳过刷新")
            return
        }
        Log.d("FilmRollViewModel", "📡 [OrderRefresh] 准备刷新 ${orders.size} 个订单")
        val refreshed = owner.refreshSecretOrders(ArrayList(orders))
        Log.d("FilmRollViewModel", "✅ [OrderRefresh] 刷新完成: ${refreshed.size}/${orders.size} 个订单")
        // The flow is read again so the log shows the roll values after the refresh.
        val updatedRolls = owner.filmRollsFlow.flow.value
        updatedRolls?.filter { roll -> refreshed.keys.contains(roll.id) }?.forEach { roll ->
            Log.d("FilmRollViewModel", "   - rollId=${roll.id}: status=${roll.orderStatus}, rawStatus=${roll.rawStatus}, trackingNumber=${roll.trackingNumber}")
            val dto = refreshed[roll.id]
            if (dto != null) {
                Log.d("FilmRollViewModel", "     (接口返回: status=${dto.status}, rawStatus=${dto.rawStatus}, returnPhotosUrl=${dto.returnPhotosUrl})")
            }
        }
        } finally {
            // Runs on every exit, including early returns before the flag was set and exceptions
            // from the refresh calls.
            owner.thumbState.value = false
        }
    }
}
