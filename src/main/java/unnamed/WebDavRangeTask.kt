package unnamed

import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tag-dispatched task: tag 0 collects one indexed flow into a shared channel and closes the channel
 * once the last collector has finished; tag 1 downloads one partial WebDAV range into a file.
 */
@Suppress("UNCHECKED_CAST")
internal class WebDavRangeTask(
    private val tag: Byte,
    private val f0: Any?, private val f1: Int, private val f2: Any?, private val f3: Any?,
) {
    suspend fun run(): Any? = when (tag) {
        0.toByte() -> {
            val flows = f0 as Array<Flow2<Byte>>; val bucket = f1; val masterCount = f2 as AtomicInteger; val merged = f3 as SelrotecChannel<IndexedByteValue>
            try {
                // The bucket index goes with each value so the merged channel can tell which flow
                // it came from.
                flows[bucket].collect(IndexedCollector(merged, bucket))
            } finally {
                // Decrement in finally so the channel still closes when a collector throws or is
                // cancelled, and only the last collector closes it.
                if (masterCount.decrementAndGet() == 0) merged.close(null)
            }
        }
        else -> {
            val viewModel = f0 as FilmRollViewModel; val index = f1; val config = f2 as WebDavImportItem; val file = f3 as File
            val webDavService = viewModel.webDavService
            val remotePath = config.remotePath
            // index selects which range of the remote file goes into this file.
            webDavService.downloadPartialRange(remotePath, file, index)
        }
    }
}
