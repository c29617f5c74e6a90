package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

/** Failure and lifecycle helpers shared by coroutines and reflective lookups. */
object CoroutineCompletionHelper {
    /** A checked failure of a reflective call, rethrown unchecked. */
    @JvmStatic
    fun propagate(cause: Throwable?) {
        throw RuntimeException(cause)
    }

    @JvmStatic
    fun rethrow(cause: Throwable) {
        throw RuntimeException(cause)
    }

    @JvmStatic
    fun fail(message: String) {
        throw IOException(message)
    }

    /** Runs [block] each time [owner] reaches STARTED, cancelling it when it stops. */
    suspend fun repeatOnStarted(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) =
        owner.repeatOnLifecycle(Lifecycle.State.STARTED, block)

    /** Emits into [collector] whatever [transform] makes of the latest values of all [flows]. */
    @Suppress("UNCHECKED_CAST")
    suspend fun runInTransaction(collector: FlowCollector<Any?>, arrayFactory: Any?, transform: Any, flows: Array<out Flow<*>>) {
        val body = transform as suspend FlowCollector<Any?>.(Array<Any?>) -> Unit
        combineTransform<Any?, Any?>((flows as Array<Flow<Any?>>).asIterable()) { values -> body(this, values) }.collect(collector)
    }
}
