/*
 * Runs one of three deferred actions picked by kind, casting owner and target to that branch's
 * types and returning Unit. Kind 0 drops a tracker listener, kind 1 queues a runnable for a UUID
 * and then schedules constraint updates, and any other kind unregisters a network callback.
 */
package unnamed

import java.util.UUID

/** Deferred unit action; [kind] selects which one runs. */
private class NetworkCallbackAction(private val kind: Byte, private val owner: Any, private val target: Any) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0.toByte() -> {
            val cn = (owner as ConstraintController).tracker
            val msg = target as TrackerListener
            // Removal and the emptiness check share one lock, so tracking stops only when this
            // removal took out the last listener.
            synchronized(cn.lock) { if (cn.listeners.remove(msg) && cn.listeners.isEmpty()) cn.stopTracking() }
            Unit
        }
        1.toByte() -> {
            val msg = owner as WorkManager
            val task = msg.taskRunner
            val sendSuccessFeedback = target as UUID
            task.execute(UuidRunnable(msg, sendSuccessFeedback, 1.toByte()))
            ConstraintsUpdater.schedule(msg.configuration, msg.taskRunner, msg.schedulers)
            Unit
        }
        else -> {
            LogHelper.get().log(LogTag.NETWORK_CONSTRAINT, "NetworkRequestConstraintController unregister callback")
            (owner as NetworkConstraintController).connectivityManager.unregisterNetworkCallback(target as NetworkRequestCallback)
            Unit
        }
    }
}
