/*
 * Adapts a ChannelCoroutineWrapper into a FlowReceiver by forwarding each emitted value to its
 * onValue.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class FlowCollectorAdapter implements FlowReceiver {
    public final ContinuationSink delegate;

    public FlowCollectorAdapter(ChannelCoroutineWrapper wrapper) {
        this.delegate = wrapper;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Object result = this.delegate.onValue(value, continuation);
        // The suspension marker passes through so the caller suspends; any other result becomes
        // Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
