/*
 * Derives the Pro flag from subscription state, falling back to the offline entitlement when the
 * state has no authoritative status. It also builds the (isPro, user id) key that startup code
 * deduplicates on.
 */
package unnamed

import android.util.Log
import com.selrotec.data.remote.subscription.UserInfo

/**
 * 根据订阅状态与离线授权计算最终的 Pro 状态。
 */
internal fun resolveIsPro(offlineEntitlement: Boolean, state: SubscriptionState): Boolean {
    // 🚀 如果拥有在线权威状态，直接使用计算好的最终权益态；否则退化使用离线授权
    val hasAuthoritativeStatus = state.hasAuthoritativeStatus
    val effectiveIsPro = state.effectiveIsPro
    val isPro = if (hasAuthoritativeStatus) effectiveIsPro else offlineEntitlement
    Log.d(
        "CommerceManager",
        "accountIsPro: ${state.accountIsPro}" + ", deviceAllowed: ${state.deviceAllowed}, effectiveIsPro: $effectiveIsPro" +
                ", offlineEntitlement: $offlineEntitlement, isPro: $isPro"
    )
    return isPro
}

/**
 * 将 Pro 状态与用户 id 组成一对；没有用户信息或 id 时使用空字符串。
 */
internal fun toEntitlementKey(isPro: Boolean, info: UserInfo?): Pair<Boolean, String> {
    val id = info?.id
    // A missing user and a user with a null id map to the same key.
    return Pair(isPro, id ?: "")
}
