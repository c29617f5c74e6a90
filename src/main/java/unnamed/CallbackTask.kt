package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Hands [value] to [callback] in the context it is run in. */
class CallbackTask(
    private val callback: Function1<*, *>,
    private val value: Any?,
    continuation: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? = (callback as Function1<Any?, Any?>).invoke(value)
}
