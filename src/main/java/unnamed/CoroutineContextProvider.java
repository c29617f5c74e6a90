package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Exposes the CoroutineContext an implementer's work should run in.
 */
public interface CoroutineContextProvider {
    CoroutineContext getCoroutineContext();
}
