/*
 * Forwards each call to CoroutineBuilders, passing scope, context, block and mask through
 * unchanged except in runAsync.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

/** launch, async and withContext in the compiled form of their callers (see [CoroutineBuilders]). */
object Scopes {
    fun launchJob(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, mask: Int): Job =
        CoroutineBuilders.launch(scope, context, start, block, mask)

    /**
     * Start is always passed as null and bit 2 is always set in the mask; the caller's other mask
     * bits pass through.
     */
    fun runAsync(scope: CoroutineScope, context: CoroutineContext?, block: Any, mask: Int): Deferred<Any?> =
        CoroutineBuilders.async(scope, context, null, block, mask or 2)

    suspend fun runIn(context: CoroutineContext, block: Any): Any? = CoroutineBuilders.withContext(context, block)
}
