/*
 * Pool slot for AuthEventFlow that holds an index position, -1 when free; allocate claims the
 * pool's next index and free releases it, returning the continuations to resume.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class SyncRequest extends SyncPrimitive {
    public long position;
    public Waiter waiter;

    @Override // unnamed.SyncPrimitive
    public final boolean allocate(ObjectPool pool) {
        AuthEventFlow until = (AuthEventFlow) pool;
        // already holding a position
        if (this.position >= 0) {
            return false;
        }
        // With nextIndex 5 and minIndex 7, minIndex drops to 5 and position becomes 5.
        long minusOneIfZero = until.nextIndex;
        if (minusOneIfZero < until.minIndex) {
            until.minIndex = minusOneIfZero;
        }
        this.position = minusOneIfZero;
        return true;
    }

    @Override // unnamed.SyncPrimitive
    public final Continuation[] free(ObjectPool until) {
        AuthEventFlow receiver = (AuthEventFlow) until;
        long seconds = this.position;
        this.position = -1L;
        this.waiter = null;
        return receiver.releaseIndex(seconds);
    }
}
