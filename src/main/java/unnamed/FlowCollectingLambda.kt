package unnamed

import com.selrotec.NativeDevelopmentOrderActivity

class FlowCollectingLambda(
    private val kind: Byte,
    private val activity: NativeDevelopmentOrderActivity,
    private val flow: Flow2<*>,
    private val function: (Any?) -> Any?,
) {

    /**
     * Kind 0 collects the flow directly. Any other kind builds the kind 0 block and hands it to
     * AppUtils3.repeatOnStarted with the activity.
     */
    val run: suspend CoroutineContextProvider.() -> Unit
        get() = when (kind.toInt()) {
            0 -> ({ flow.collect(ActionEmitter(function, activity, 4)) })
            else -> {
                val destroyedState = LifecycleState.DESTROYED
                val collectBlock = FlowCollectingLambda(0, activity, flow, function).run
                ({ AppUtils3.repeatOnStarted(activity, collectBlock) })
            }
        }
}
