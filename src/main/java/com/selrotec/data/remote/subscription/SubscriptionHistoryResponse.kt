package com.selrotec.data.remote.subscription

/**
 * 订阅历史响应。
 */
data class SubscriptionHistoryResponse(
    val subscriptions: List<SubscriptionRecord>
)
