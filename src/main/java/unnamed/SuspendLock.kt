package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Slot claimed with [tryLock]; [lock] parks the caller while the slot only holds the lock marker.
 */
internal class SuspendLock : SyncPrimitive<StatePool>() {

    @JvmField
    val waiter = AtomicReference<Any?>(null)

    /**
     * The check and the set are two separate steps rather than one compare-and-set.
     */
    override fun tryLock(pool: StatePool): Boolean {
        return if (waiter.get() == null) {
            waiter.set(HazeModifierFactory.LOCKED)
            true
        } else {
            false
        }
    }

    override fun releaseWaiters(pool: StatePool): Array<Continuation<*>> {
        waiter.set(null)
        return ActivityScopes.NO_WAITERS
    }

    suspend fun lock() {
        suspendCancellableCoroutine<Unit> { cont ->
            while (true) {
                val locked = HazeModifierFactory.LOCKED
                // Replacing the marker with the continuation leaves the caller suspended until
                // something resumes it.
                if (waiter.compareAndSet(locked, cont)) {
                    break
                }
                // If the slot holds anything other than the marker, the caller resumes at once
                // instead of waiting.
                if (waiter.get() != locked) {
                    cont.resume(Unit)
                    break
                }
                // The marker was set back meanwhile: retry the loop
            }
        }
    }
}
