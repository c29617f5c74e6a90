package unnamed

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine that runs while [blockedThread] waits; completion from another thread wakes that thread.
 */
class ThreadBlockingCoroutine(
    context: CoroutineContext,
    val blockedThread: Thread,
    val eventLoop: tl0?
) : s(context, true) {
    /**
     * Unparks only when completion comes from another thread. When the blocked thread completes
     * the coroutine itself, it is already awake.
     */
    override fun q(obj: Any?) {
        if (Thread.currentThread() != blockedThread) LockSupport.unpark(blockedThread)
    }
}
