package unnamed

import com.selrotec.NativePaywallActivity

class PaywallCollectLambda(
    private val activity: NativePaywallActivity,
    private val mode: Byte,
) : suspend (CoroutineContextProvider) -> Unit {
    override suspend fun invoke(scope: CoroutineContextProvider) {
        // Modes 0 to 2 collect a commerce state into a collector tagged with the same number; 3
        // defers to repeatOnStarted; any other value refreshes once.
        when (mode) {
            0.toByte() ->
                activity
                    .getCommerceManager()
                    .productsView.flow
                    .collect(StateCollector2(activity, 0))
            1.toByte() ->
                activity
                    .getCommerceManager()
                    .loggedInFlow.flow
                    .collect(StateCollector2(activity, 1))
            2.toByte() -> activity.getCommerceManager().combinedState.collect(StateCollector2(activity, 2))
            3.toByte() ->
                AppUtils3.repeatOnStarted(
                    activity,
                    SwitchingSuspendLambda(activity, null, 14),
                )
            else -> {
                // Refresh runs first so isPro() is read afterwards and refreshUi() sees the
                // updated hasPurchased.
                activity.getCommerceManager().refreshSubscription()
                activity.hasPurchased = activity.getCommerceManager().isPro()
                activity.refreshUi()
            }
        }
    }
}
