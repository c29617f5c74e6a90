package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** Scope helpers over kotlinx.coroutines. */
object CoroutineUtils {
    @JvmStatic
    fun scopeOf(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    @JvmStatic
    fun createScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    suspend fun <R> coroutineScope(block: suspend CoroutineScope.() -> R): R = kotlinx.coroutines.coroutineScope(block)

    /** Runs [block] in a child scope and returns once it and everything it launched finish. */
    suspend fun <R> runTask(block: suspend CoroutineScope.() -> R): R = kotlinx.coroutines.coroutineScope(block)
}
