package unnamed

/**
 * Subscription status.
 */
data class SubscriptionState(
    val isPro: Boolean = false,
    val accountIsPro: Boolean = false,
    val deviceAllowed: Boolean = false,
    val effectiveIsPro: Boolean = false,
    val hasAuthoritativeStatus: Boolean = false,
    val plan: String? = null,
    val expireTime: String? = null,
    val autoRenew: Boolean = false,
    val isLoading: Boolean = false,
    val lastSyncTime: Long = 0L,
    val statusCode: String? = null,
    val statusMessage: String? = null
)
