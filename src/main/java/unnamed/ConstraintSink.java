/*
 * Exposes a BufferedChannel as a coroutine: send, receive, iteration and the receive clause are
 * forwarded to the channel, and the coroutine's lifecycle is mapped onto it. Completion closes the
 * channel, cancellation cancels it with the same cause, and a failure closes it with that cause.
 * registerHandler installs one close handler on the channel through compare-and-swap, and runs it
 * at once if the channel is already closed.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import sun.misc.Unsafe;

public final class ConstraintSink extends s implements ns, ContinuationSink {
    public final BufferedChannel channel;

    public ConstraintSink(CoroutineContext coroutineContext, BufferedChannel bufferedChannel) {
        super(coroutineContext, true);
        this.channel = bufferedChannel;
    }

    @Override
    public final Object trySend(Object obj) {
        return this.channel.trySend(obj);
    }

    @Override
    public final void handleException(Throwable th, boolean z) {
        // If closeOrCancelImpl returns false and the flag is false, the exception goes to the
        // coroutine exception handler so it is still reported.
        if (!this.channel.closeOrCancelImpl(th, false) && !z) {
            CoroutineExceptionHandlerKt.handleCoroutineException(this.context, th);
        }
    }

    @Override
    public final void onComplete(Object obj) {
        this.channel.close(null);
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        if (isCancelled()) {
            return;
        }
        // A null cause is replaced with a JobCancellationException naming this coroutine, so
        // cancelInternal gets a non-null cause from this path.
        if (cancellationException == null) {
            cancellationException = new JobCancellationException(cancellationExceptionMessage(), null, this);
        }
        cancelInternal(cancellationException);
    }

    public final void registerHandler(CloseHandler handler) {
        Unsafe unsafe;
        BufferedChannel bufferedChannel = this.channel;
        bufferedChannel.getClass();
        long j = BufferedChannel.l;
        // Install the handler if none is registered yet.
        do {
            unsafe = UnsafeHolder.UNSAFE;
            // Swapping from null succeeds only while the slot is empty. After a failed swap the
            // loop retries only if the slot reads null again; otherwise it goes on to inspect what
            // is there.
            if (unsafe.compareAndSwapObject(bufferedChannel, BufferedChannel.l, null, handler)) {
                return;
            }
        } while (unsafe.getObjectVolatile(bufferedChannel, j) == null);
        Object objectVolatile;
        // Channel already closed: mark the handler as invoked and run it right away.
        while (true) {
            objectVolatile = UnsafeHolder.UNSAFE.getObjectVolatile(bufferedChannel, j);
            OwnerKey ownerKey = ChannelConstants.CLOSE_HANDLER_CLOSED;
            // Any value other than the closed marker is already a handler or the invoked marker,
            // so the loop exits to the logging below.
            if (objectVolatile != ownerKey) {
                break;
            }
            OwnerKey ownerKey2 = ChannelConstants.CLOSE_HANDLER_INVOKED;
            Unsafe unsafe2;
            do {
                unsafe2 = UnsafeHolder.UNSAFE;
                // Moving the marker from closed to invoked before calling the handler lets only
                // one registration run it with the close cause. A failed swap retries while the
                // slot still holds the closed marker; otherwise the outer loop reads the slot
                // again.
                if (unsafe2.compareAndSwapObject(bufferedChannel, BufferedChannel.l, ownerKey, ownerKey2)) {
                    handler.invoke(bufferedChannel.getCloseCause());
                    return;
                }
            } while (unsafe2.getObjectVolatile(bufferedChannel, j) == ownerKey);
        }
        // Both outcomes only log, and the new handler is neither stored nor invoked.
        if (objectVolatile == ChannelConstants.CLOSE_HANDLER_INVOKED) {
            Logger2.logErrorMessage("Another handler was already registered and successfully invoked");
        } else {
            UriLogger.logErrorValue(objectVolatile, "Another handler is already registered: ");
        }
    }

    @Override
    public final Object receiveCatching(CombineLambda continuation) {
        BufferedChannel bufferedChannel = this.channel;
        bufferedChannel.getClass();
        Object result = BufferedChannel.E(bufferedChannel, continuation);
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        return result;
    }

    @Override
    public final ImageDismissListener onReceiveClause() {
        return this.channel.getOnReceive();
    }

    @Override
    public final gn iterator() {
        BufferedChannel bufferedChannel = this.channel;
        bufferedChannel.getClass();
        return new gn(bufferedChannel);
    }

    @Override
    public final Object tryReceive() {
        return this.channel.tryReceive();
    }

    @Override
    public final Object receive(Continuation continuation) {
        return this.channel.receive(continuation);
    }

    @Override
    public final Object send(Object obj, Continuation continuation) {
        return this.channel.send(obj, continuation);
    }

    @Override
    public final void cancelInternal(CancellationException cancellationException) {
        // The channel takes the cause first, then the coroutine itself is cancelled with it.
        this.channel.closeOrCancelImpl(cancellationException, true);
        cancelCoroutine(cancellationException);
    }
}
