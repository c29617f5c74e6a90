/*
 * Hands out reusable slots from a growable array and counts how many are in use. allocateSlot and
 * freeSlot change the array, the count and the scan position under the object's monitor. The
 * optional count flow is made on the first getSharedFlow call, seeded with the current count, and
 * adjusted after the lock is released. Subclasses can override newArray and newItem to supply
 * other slot types.
 */
package unnamed;

import java.util.Arrays;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class ObjectPool {
    public SyncPrimitive[] pool;
    public int size;
    public SubscriptionCountFlow sharedFlow;

    public SyncPrimitive[] newArray() {
        // Initial capacity is 2; growth doubles it.
        return new FlowSlot[2];
    }

    public SyncPrimitive newItem() {
        return new FlowSlot();
    }

    public int nextIndex;

    public final SubscriptionCountFlow getSharedFlow() {
        SubscriptionCountFlow sharedFlow;
        synchronized(this) {
            sharedFlow = this.sharedFlow;
            if(sharedFlow == null) {
                int count = this.size;
                kotlinx.coroutines.channels.BufferOverflow overflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST;
                sharedFlow = new SubscriptionCountFlow(1, Integer.MAX_VALUE, overflow);
                // Seeding with the current count keeps the flow in step with size as the later +1
                // and -1 updates arrive.
                sharedFlow.emitCount(count);
                this.sharedFlow = sharedFlow;
            }
        }
        return sharedFlow;
    }

    public final SyncPrimitive allocateSlot() {
        SubscriptionCountFlow sharedFlow;
        SyncPrimitive item;
        synchronized(this) {
            SyncPrimitive[] slots = this.pool;
            if(slots == null) {
                slots = this.newArray();
                this.pool = slots;
            }
            else if(this.size >= slots.length) {
                // When size reaches the array length the pool doubles, say from 2 to 4 slots, and
                // the old slots keep their indices.
                Object[] newPool = Arrays.copyOf(slots, slots.length * 2);
                this.pool = (SyncPrimitive[])newPool;
                slots = (SyncPrimitive[])newPool;
            }

            int primitiveIndex = this.nextIndex;
            // Scans circularly from nextIndex, creating a slot lazily where the array is empty,
            // until one accepts allocation for this pool.
            do {
                item = slots[primitiveIndex];
                if(item == null) {
                    item = this.newItem();
                    slots[primitiveIndex] = item;
                }

                ++primitiveIndex;
                if(primitiveIndex >= slots.length) {
                    primitiveIndex = 0;
                }
            }
            while(!item.allocate(this));
            // The next scan starts just past the slot taken, wrapped to 0 at the end.
            this.nextIndex = primitiveIndex;
            ++this.size;

            sharedFlow = this.sharedFlow;
        }
        // The flow is updated outside the lock, so that work is not done while holding the pool's
        // monitor.
        if(sharedFlow != null) {
            sharedFlow.increment(1);
        }
        return item;
    }

    public final void freeSlot(SyncPrimitive item) {
        SubscriptionCountFlow flow;
        Continuation[] continuations;
        synchronized(this) {
            --this.size;
            flow = this.sharedFlow;
            // Once the last slot is freed, scanning restarts from index 0.
            if(size == 0) {
                this.nextIndex = 0;
            }

            // Throws NullPointerException for a null item before free is called.
            item.getClass();
            continuations = item.free(this);
        }
        // Continuations returned by free are resumed with Unit outside the lock; null entries are
        // skipped.
        for(int i = 0; i < continuations.length; ++i) {
            Continuation continuation = continuations[i];
            if(continuation != null) {
                Result.Companion companion = Result.Companion;
                continuation.resumeWith(Result.constructor_impl(Unit.INSTANCE));
            }
        }
        if(flow != null) {
            flow.increment(-1);
        }
    }
}
