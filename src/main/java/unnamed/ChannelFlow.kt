/*
 * Base for channel-backed flows that carry a context, a buffer capacity and an overflow policy.
 * fuse merges these with a downstream request and builds a new instance through create. collect
 * opens a coroutine scope running FlowCollectLambda, and produceImpl starts a
 * ChannelCoroutineWrapper running DevOrderRollLoader over a channel sized from capacity.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

// Capacity -3 means "not specified", -2 means the default buffer size.
public abstract class ChannelFlow<T>(
    @JvmField public val context: CoroutineContext,
    @JvmField public val capacity: Int,
    @JvmField public val onBufferOverflow: BufferOverflow
) : FusibleFlow<T> {

    final override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<T> {
        var actualCapacity = capacity
        var actualOverflow = onBufferOverflow

        // The incoming context sits on the left of plus, so this flow's own elements win on key
        // conflicts.
        val newContext = context + this.context
        // Capacities combine only for SUSPEND requests. Any other policy replaces this flow's
        // capacity and policy outright.
        if (onBufferOverflow == BufferOverflow.SUSPEND) {
            val cap = this.capacity
            // An unspecified side yields to the other, then a default side does the same. Two
            // explicit sizes add, so 10 and 5 give 15.
            actualCapacity = when {
                cap == -3 -> capacity
                capacity == -3 -> cap
                cap == -2 -> capacity
                capacity == -2 -> cap
                else -> {
                    val sum = capacity + cap
                    // A sum past Int.MAX_VALUE wraps negative and is saturated here.
                    if (sum < 0) Int.MAX_VALUE else sum
                }
            }
            actualOverflow = this.onBufferOverflow
        }

        // When fusion changes nothing, the same instance is returned.
        return if (newContext == this.context && actualCapacity == this.capacity && actualOverflow == this.onBufferOverflow) {
            this
        } else {
            create(newContext, actualCapacity, actualOverflow)
        }
    }

    public abstract suspend fun flowCollect(scope: ChannelCoroutineWrapper<T>): Any?

    public abstract fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T>

    public open fun dropChannelOperators(): Flow<T>? = null

    public open fun additionalToStringProps(): String? = null

    override suspend fun collect(collector: FlowCollector<T>) {
        CoroutineUtils.coroutineScope(FlowCollectLambda(collector, this, null, 1))
    }

    public open fun produceImpl(scope: CoroutineScope): ReceiveChannel<T> {
        // An unspecified capacity becomes the default buffer size.
        val bufferSize = if (capacity == -3) -2 else capacity
        val start = CoroutineStart.ATOMIC
        val block = DevOrderRollLoader(this, null, 2)
        val channel = ChannelFactory.createChannel(bufferSize, onBufferOverflow, null, 4)
        val coroutineContext = CoroutineContexts.newCoroutineContext(scope, this.context)
        val coroutine = ChannelCoroutineWrapper(coroutineContext, channel)
        coroutine.start(start, coroutine, block)
        return coroutine
    }

    override fun toString(): String =
        "${javaClass.simpleName}[${buildList {
            additionalToStringProps()?.let { add(it) }
            if (context != EmptyCoroutineContext) add("context=$context")
            if (capacity != -3) add("capacity=$capacity")
            if (onBufferOverflow != BufferOverflow.SUSPEND) add("onBufferOverflow=$onBufferOverflow")
        }.joinToString(", ")}]"
}
