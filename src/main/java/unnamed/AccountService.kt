package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A sign-in service: the stream of its account events, and the submit of an account name and code. */
interface AccountService {
    val events: EventSource

    suspend fun submit(account: String, code: String): Any?

    interface EventSource {
        val source: Flow<Any?>
    }
}

/** Receives the values a flow forwards to it. */
fun interface EventHandler {
    suspend fun handle(value: Any?): Any?
}

/** Forwards each collected value to [handler]. */
class ForwardingCollector(kind: Int, private val handler: EventHandler) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        handler.handle(value)
    }
}
