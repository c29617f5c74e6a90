/*
 * Combines several flows into one. It launches one collector per source, and each collector sends
 * indexed values into a shared channel. The latest value for each index is kept, and transform is
 * called with all of them once every source has produced at least one value. After the first
 * suspending receive, further updates are drained without suspending. The loop ends when the
 * channel yields no value.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope

class CombineLambda(
    val collector: FlowCollector3,
    val emptyValuesProvider: Function0<Array<Any?>?>,
    val transform: suspend (FlowCollector3, Array<Any?>) -> Unit,
    val flows: Array<Flow>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val uninitialized = FlowSymbols.uninitialized
        var remaining = flows.size
        if (remaining == 0) {
            // With no sources, nothing is launched and nothing is emitted.
            return
        }
        val values = arrayOfNulls<Any?>(remaining)
        // The sentinel marks slots still waiting for their first value, and remaining counts those
        // slots down to zero.
        values.fill(uninitialized)
        val channel = ChannelFactory.create(remaining, null, null, 6)
        val nonClosed = AtomicInteger(remaining)
        for (index in 0 until remaining) {
            CoroutineLauncher.launch(scope, null, null,
                CombineSourceCollector(flows, index, nonClosed, channel, null), 3)
        }
        // seen records the round in which each index last updated. round is a Byte, so it wraps
        // after 256 rounds.
        val seen = ByteArray(remaining)
        var round: Byte = 0
        while (true) {
            round = (round + 1).toByte()
            var update = channel.receiveUpdate().valueOrNull() as IndexedValue<*>? ?: return
            // Drain pending updates until a source sends twice within the same round.
            while (true) {
                val index = update.index
                val previous = values[index]
                values[index] = update.value
                if (previous === uninitialized) {
                    remaining--
                }
                // A second update from the same index within one round ends the batch after its
                // value has been stored.
                if (seen[index] == round) {
                    break
                }
                seen[index] = round
                update = channel.pollUpdate().valueOrNull() as IndexedValue<*>? ?: break
            }
            if (remaining == 0) {
                // If the provider returns null, the live values array is passed to transform.
                // Otherwise the values are copied into the array the provider returns.
                val results = emptyValuesProvider.invoke()
                if (results == null) {
                    transform(collector, values)
                } else {
                    values.copyInto(results)
                    transform(collector, results)
                }
            }
        }
    }
}
