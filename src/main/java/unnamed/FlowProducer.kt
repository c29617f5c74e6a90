package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ProducerScope

/**
 * A flow that sends its values into a producer scope, driven with an explicit continuation by
 * [SyncTaskLambda] variants 1 and 2.
 */
interface FlowProducer {
    /** Sends every value into [scope]; returns COROUTINE_SUSPENDED while it waits. */
    fun produceInto(scope: ProducerScope<Any?>, completion: Continuation<Any?>): Any?

    /** Returns once producing has finished, or COROUTINE_SUSPENDED until then. */
    fun awaitDone(completion: Continuation<Any?>): Any?
}
