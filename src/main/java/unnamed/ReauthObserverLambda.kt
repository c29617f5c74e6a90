/*
 * Runs one of two coroutine bodies for the home activity, chosen by kind.
 */
package unnamed

import com.selrotec.NativeHomeActivity

// kind 0 collects re-authentication events; any other value runs the delayed startup work
class ReauthObserverLambda(val activity: NativeHomeActivity, val kind: Byte) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? {
        return when (kind) {
            // Suspends while the flow keeps emitting, handing each event to HomeActivityCollector.
            0.toByte() -> activity.baiduAuthService.reauthEvents.collect(HomeActivityCollector(activity, scope, 5))
            else -> {
                // The launches below start only after this pause and runDeferredStartup both
                // finish.
                Delays.pause(3000L)
                activity.viewModel.runDeferredStartup()
                CoroutineBuilders.launch(scope, null, null, RecheckSelection(activity, 28), 3)
                // The parallelism limit of 1 lets this job's dispatched tasks run only one at a
                // time.
                CoroutineBuilders.launch(scope, DispatcherHolder.io.limitedParallelism(1), null, MultiStateSuspendLambda(activity, null, 4), 2)
                Unit
            }
        }
    }
}
