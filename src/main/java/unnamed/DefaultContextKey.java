/*
 * Coroutine context key with no members, shared through one static instance.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class DefaultContextKey implements CoroutineContext.Key
{
    public static final DefaultContextKey defaultKey;

    static {
        defaultKey = new DefaultContextKey();
    }
}
