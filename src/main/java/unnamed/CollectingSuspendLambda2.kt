package unnamed

/**
 * Coroutine body run for a [SessionMonitor]: a delayed auto-trigger or one of two state collectors, chosen by [kind].
 */
class CollectingSuspendLambda2(
	@JvmField val monitor: SessionMonitor,
	@JvmField val kind: Byte
) : suspend (Any?) -> Any? {

	public override suspend fun invoke(p0: Any?): Any? {
		when (kind) {
			(0).toByte() -> {
				// Waits 10000 before checking, so the trigger can only fire after this delay.
				Delays.pause(10000L)
				// Fires only if no job is pending and the enabled flow currently holds true.
				if (monitor.pendingJob == null && monitor.store.enabledState.flow.value as Boolean) {
					// The flag is set before trigger runs, so trigger already sees it.
					monitor.autoTriggered = true
					monitor.trigger()
				}
				return Unit
			}
			(1).toByte() -> {
				// Suspends for as long as the flow emits. The line after it runs only if
				// collection ends normally.
				monitor.store.statusState.flow.collect(StateCollector(monitor, (0).toByte()))
				FlowSupport.onCollectEnded()
				return null
			}
			else -> {
				monitor.store.enabledState.flow.collect(StateCollector(monitor, (1).toByte()))
				FlowSupport.onCollectEnded()
				return null
			}
		}
	}
}
