/*
 * A suspending block for the settings screen with two modes, chosen by constructor argument order.
 * The outer instance builds an inner copy of itself and hands it to repeatOnStarted along with the
 * activity. The inner copy collects the flow and passes each emission to the callback.
 */
package unnamed

import com.selrotec.NativeSettingsActivity

/**
 * Coroutine body of the settings screen: mode 1 runs a mode 0 instance through
 * [AppUtils3.repeatOnStarted], mode 0 collects [flow] into [callback].
 */
class SettingsFlowCoroutine private constructor(
    private val mode: Byte,
    private val activity: NativeSettingsActivity,
    private val flow: Flow2<*>,
    private val callback: Function1<Any?, Unit>
) : suspend (Any?) -> Unit {
    constructor(activity: NativeSettingsActivity, flow: Flow2<*>, callback: Function1<Any?, Unit>) : this(1, activity, flow, callback)

    constructor(flow: Flow2<*>, callback: Function1<Any?, Unit>, activity: NativeSettingsActivity) : this(0, activity, flow, callback)

    override suspend fun invoke(scope: Any?) {
        when (this.mode) {
            // Each emitted value goes through an ActionEmitter that wraps the callback and the
            // activity.
            0.toByte() -> this.flow.collect(ActionEmitter(this.callback, this.activity, 10.toByte()))
            else -> {
                // The flow-first argument order selects mode 0, so the copy collects rather than
                // wrapping itself again.
                val settingsFlowCoroutine = SettingsFlowCoroutine(this.flow, this.callback, this.activity)
                AppUtils3.repeatOnStarted(this.activity, settingsFlowCoroutine)
            }
        }
    }
}
