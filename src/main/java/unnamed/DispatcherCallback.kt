/*
 * Base class for an input callback registered with an InputDispatcher. remove() can touch the
 * dispatcher's shared state as well as its own: when this callback is the active input at priority
 * -1, it clears the pending callback, the active priority and the active input, ends any gesture
 * or runs the owner's fallback, and then moves the phase to IDLE.
 */
package unnamed

/**
 * 输入回调基类：持有所注册的 dispatcher（[InputDispatcher]）与状态标记。
 * [remove] 把自己从 dispatcher 中移除；未注册时交给 [Logger2.logErrorMessage] 处理。
 * [onEnabledChanged] 是空实现，由具体子类按需 override。
 */
abstract class DispatcherCallback {
    var dispatcher: InputDispatcher? = null
    var enabled: Boolean = false

    open fun onEnabledChanged(enabled: Boolean) {}

    fun remove() {
        val dispatcher = this.dispatcher ?: return Logger2.logErrorMessage("This input is not added to any dispatcher.")
        if (!this.enabled) {
            dispatcher.removeInput(this, null)
        }
        // 若自己是 dispatcher 当前的活动输入，则重置其内部状态并收尾
        val dispatcherState = dispatcher.state
        val dispatcherCallback = dispatcher.owner
        if (this == dispatcherState.activeInput && dispatcherState.activePriority == -1) {
            // The pending callback takes precedence, and findCallback(-1) is asked only when there
            // is none; whichever is non-null gets cancel(), otherwise the owner's FallbackHandler
            // runnable runs.
            val pendingGesture = dispatcherState.pendingCallback ?: dispatcherState.findCallback(-1)
            dispatcherState.pendingCallback = null
            dispatcherState.activePriority = 0
            dispatcherState.activeInput = null
            if (pendingGesture == null) {
                (dispatcherCallback.handler as FallbackHandler).fallback.run()
            } else {
                pendingGesture.cancel()
            }
            dispatcherState.phaseState.update(null, InputPhase.IDLE)
        }
        // enabled is cleared at the end on every path past the dispatcher check, whether or not
        // this was the active input.
        this.enabled = false
    }
}
