/*
 * A settable future that is either completed directly or made to follow another CancellableTask.
 * Every write is a compare-and-set from null, so only the first result sticks, and a successful
 * write releases waiting threads.
 */
package unnamed;

public final class CompletableFutureBridge extends AbstractFutureBase {
    public final boolean complete(Object value) {
        Object refValue;
        if (value == null) {
            // Null in the value field means not yet set, so a null result is stored as NULL_VALUE.
            refValue = FutureHelper.NULL_VALUE;
        } else {
            refValue = value;
        }
        if (FutureHelper.casHelper.casValue(this, null, refValue)) {
            FutureHelper.releaseWaiters(this, false);
            return true;
        }
        return false;
    }

    public final boolean setFuture(CancellableTask future) {
        Object next;
        Object override = this.value;
        if (override != null) {
            // Already settled: if this future was cancelled, the cancellation is passed on to the
            // incoming future; otherwise the incoming future is ignored.
            if (override instanceof CancelledHolder) {
                future.cancel(((CancelledHolder) override).mayInterrupt);
            }
            return false;
        } else if (future.isDone()) {
            Object doneValue = FutureHelper.getDoneValue(future);
            if (FutureHelper.casHelper.casValue(this, null, doneValue)) {
                FutureHelper.releaseWaiters(this, false);
                return true;
            }
            return false;
        } else {
            // The listener is stored as the value while the other future runs, which marks this
            // future as taken until the listener fires.
            FutureListenerCallback listener = new FutureListenerCallback(this, future);
            if (!FutureHelper.casHelper.casValue(this, null, listener)) {
                next = this.value;
            } else {
                try {
                    future.addListener(listener, DirectExecutor.INSTANCE);
                    return true;
                } catch (Throwable e) {
                    try {
                        // If the listener cannot be registered, the pending listener is swapped
                        // for the failure; that CAS succeeds only if nothing else replaced the
                        // listener first.
                        next = new FailureHolder(e);
                    } catch (Exception | Error e2) {
                        next = FailureHolder.FALLBACK;
                    }
                    FutureHelper.casHelper.casValue(this, listener, next);
                    return true;
                }
            }
            if (next instanceof CancelledHolder) {
                future.cancel(((CancelledHolder) next).mayInterrupt);
            }
            return false;
        }
    }
}
