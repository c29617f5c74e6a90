package unnamed

import kotlin.concurrent.withLock
import unnamed.ChangeType.ADD
import unnamed.ChangeType.NO_OP
import unnamed.ChangeType.REMOVE

/**
 * Collects the slot changes of the source's slot state under its lock, then reports
 * each added or removed slot to the source together with the slot's index.
 */
internal class ChangeDispatchLambda(private val source: ChunkLoader, private val listener: SuspendDataSource<ChunkLoader>) {
    suspend operator fun invoke() {
        // Avoid allocating until we have to
        var changes: Array<ChangeType>? = null
        with(source.slotState) {
            lock.withLock {
                // Clearing dirty under the lock means a later mark triggers another pass.
                if (dirty) {
                    dirty = false

                    // flags keeps the last reported state; a slot is ADD when its value turns
                    // positive, REMOVE when it drops to zero or below.
                    changes = Array(values.size) { slot ->
                        val hasData = values[slot] > 0L
                        if (hasData != flags[slot]) {
                            flags[slot] = hasData
                            if (hasData) ADD else REMOVE
                        } else {
                            NO_OP
                        }
                    }
                }
            }
        }

        // Advances on NO_OP too, so index always equals the slot position; callbacks run outside
        // the lock.
        var index = 0
        changes?.forEach { change ->
            when (change) {
                ADD -> source.onAdded(listener, index++)
                REMOVE -> source.onRemoved(listener, index++)
                NO_OP -> index++
            }
        }
    }
}
