/*
 * Feeds child jobs into a sequence based on a Job's current state. A ChildNode state yields
 * exactly one child. A CancelledState yields the child of every ChildNode found in its circular
 * node list. Any other state yields nothing.
 */
package unnamed

import kotlin.sequences.SequenceScope
import kotlinx.coroutines.Job

class TreeSequenceCoroutine(
    private val nodeOwner: Job,
) {

    suspend fun SequenceScope<Job>.invoke() {
        when (val state = nodeOwner.currentState()) {
            is ChildNode -> {
                this.yield(state.child)
            }

            is CancelledState -> {
                // A null list leaves nothing to walk, so the sequence ends without yielding.
                val root = state.list() ?: return
                // Walk the nodes after the list head until the head is reached again
                var current = root.next() as LinkedNode
                while (current != root) {
                    if (current is ChildNode) {
                        this.yield(current.child)
                    }
                    // Non-child nodes are skipped but still advanced past, so the walk reaches the
                    // head and stops.
                    current = current.nextNode()
                }
            }
        }
    }
}
