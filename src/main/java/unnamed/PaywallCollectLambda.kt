/*
 * Suspendable action that runs one job against a NativePaywallActivity, picked by the mode byte.
 * Modes 0, 1 and 2 collect the commerce manager's products, loggedIn and state flows, each into a
 * StateCollector2 tagged with the same number. Mode 3 passes a SwitchingSuspendLambda to
 * AppUtils3.repeatOnStarted. Any other mode refreshes the subscription, copies isPro into
 * hasPurchased and redraws the UI.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

import com.selrotec.NativePaywallActivity

class PaywallCollectLambda(
    private val activity: NativePaywallActivity,
    private val mode: Byte,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The completion argument is discarded, and only activity and mode are kept.
     */
    constructor(activity: NativePaywallActivity, completion: Any?, mode: Byte) : this(activity, mode)

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0.toByte() ->
                activity
                    .commerceManager
                    .products
                    .collect(StateCollector2(activity, 0))
            1.toByte() ->
                activity
                    .commerceManager
                    .loggedIn
                    .collect(StateCollector2(activity, 1))
            2.toByte() -> activity.commerceManager.state.collect(StateCollector2(activity, 2))
            3.toByte() ->
                AppUtils3.repeatOnStarted(
                    activity,
                    SwitchingSuspendLambda(activity, null, 14) as suspend CoroutineScope.() -> Unit,
                )
            else -> {
                activity.commerceManager.refreshSubscription()
                activity.hasPurchased = activity.commerceManager.isPro
                activity.refreshUi()
            }
        }
    }
}
