/*
 * Numbers each new thread from a shared counter, so the threads can be told apart.
 */
package unnamed

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Low-priority daemon threads for writing slot thumbnails. */
class ThumbnailThreadFactory : ThreadFactory {
    /**
     * Atomic because threads may be created concurrently; the first thread gets slot-thumbnail-1.
     */
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "slot-thumbnail-${count.incrementAndGet()}").apply {
            // A daemon thread does not keep the process alive on its own.
            isDaemon = true
            priority = Thread.MIN_PRIORITY
        }
}
