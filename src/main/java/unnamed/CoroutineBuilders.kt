/*
 * Static helpers around the kotlinx.coroutines launch, async and withContext builders, for callers
 * that pass the block as Any and choose defaults with a bit mask. The block is cast to a suspend
 * lambda with a CoroutineScope receiver before the real builder gets it; launchTask and
 * asyncWithDefaults forward unchanged to launch and async.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class CoroutineBuilders {
    /**
     * When a mask bit is clear the matching argument must be non-null or !! throws
     * NullPointerException; with mask 3 both may be null. Example: mask 1 with a given start uses
     * EmptyCoroutineContext together with that start.
     */
    companion object {
        /**
         * launch in the compiled form of its callers: a set bit in [mask] gives that argument its
         * default (1 the context, 2 the start mode).
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun launch(
            scope: CoroutineScope,
            context: CoroutineContext?,
            start: CoroutineStart?,
            block: Any,
            mask: Int,
        ): Job = scope.launch(
            if ((mask and 1) != 0) EmptyCoroutineContext else context!!,
            if ((mask and 2) != 0) CoroutineStart.DEFAULT else start!!,
            block as suspend CoroutineScope.() -> Unit,
        )

        /**
         * Alias of launch with the same arguments and mask rules.
         */
        @JvmStatic
        fun launchTask(
            scope: CoroutineScope,
            context: CoroutineContext?,
            start: CoroutineStart?,
            block: Any,
            mask: Int,
        ): Job = launch(scope, context, start, block, mask)

        /** async in the compiled form of its callers, with the same [mask] bits as [launch]. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun async(
            scope: CoroutineScope,
            context: CoroutineContext?,
            start: CoroutineStart?,
            block: Any,
            mask: Int,
        ): Deferred<Any?> = scope.async(
            if ((mask and 1) != 0) EmptyCoroutineContext else context!!,
            if ((mask and 2) != 0) CoroutineStart.DEFAULT else start!!,
            block as suspend CoroutineScope.() -> Any?,
        )

        @JvmStatic
        fun asyncWithDefaults(
            scope: CoroutineScope,
            context: CoroutineContext?,
            start: CoroutineStart?,
            block: Any,
            mask: Int,
        ): Deferred<Any?> = async(scope, context, start, block, mask)

        /**
         * Suspends the caller until the cast block finishes under context and returns its result
         * untyped.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        suspend fun withContext(
            context: CoroutineContext,
            block: Any,
        ): Any? = kotlinx.coroutines.withContext(context, block as suspend CoroutineScope.() -> Any?)
    }

}
