/*
 * A singleton coroutine dispatcher element that hands isDispatchNeeded to the shared dispatcher
 * from DispatcherHolder.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class DispatcherHolder2 extends CoroutineElementMarker {
    public static final DispatcherHolder2 INSTANCE = new DispatcherHolder2();
    public static final BaseDispatcher delegate = DispatcherHolder.dispatcher;

    @Override
    public final boolean isDispatchNeeded(CoroutineContext coroutineContext) {
        // getClass throws NullPointerException on a null context before the call is delegated.
        coroutineContext.getClass();
        return delegate.isDispatchNeeded(coroutineContext);
    }
}
