/*
 * Emits sharing commands based on the replay count it is given. A positive count emits `START` at
 * once and ends. At zero it waits the start timeout, then, if the stop timeout is positive, emits
 * `STOP` and waits that long, and finally emits `STOP_AND_RESET_REPLAY_CACHE`.
 */
package unnamed

class StartStopEmitSuspendLambda(
    @JvmField val delegate: SharingTimeouts,
) : suspend (ValueCollector<LoadState2>, Int) -> Unit {
    override suspend fun invoke(
        flowConsumer: ValueCollector<LoadState2>,
        replayCnt: Int,
    ) {
        val startTimeoutDuration = delegate.startTimeout
        val stopTimeoutDuration = delegate.stopTimeout
        if (replayCnt > 0) {
            flowConsumer.emit(LoadState2.START)
            return
        }
        delay(startTimeoutDuration)
        // A zero stop timeout skips `STOP` and the second wait, so the reset follows the start
        // delay directly.
        if (stopTimeoutDuration > 0L) {
            flowConsumer.emit(LoadState2.STOP)
            delay(stopTimeoutDuration)
        }
        flowConsumer.emit(LoadState2.STOP_AND_RESET_REPLAY_CACHE)
    }
}
