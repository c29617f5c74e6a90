/*
 * One fixed-size block of semaphore waiter slots in a linked list of segments. Each slot's state
 * lives in an atomic array, and a cancelled slot is marked and then counted by the PointerSegment
 * base.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends PointerSegment {
    public final AtomicReferenceArray states = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);

    public SemaphoreSegment(long segmentId, SemaphoreSegment prev, int startIndex) {
        super(segmentId, prev, startIndex);
    }

    @Override
    public final int getSegmentSize() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override
    public final void handleSlot(int index, CoroutineContext _coroutine_context) {
        // The slot is marked CANCELLED before incrementCleaned counts it.
        this.states.set(index, SemaphoreConstants.CANCELLED);
        incrementCleaned();
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SemaphoreSegment[id=");
        stringBuilder.append(this.segmentId);
        stringBuilder.append(", hashCode=");
        stringBuilder.append(hashCode());
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
