package unnamed

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay

/**
 * Suspend bodies chosen by [kind]: 3 keeps [LocationManager]'s flows on the latest fix of its
 * client, 4 awaits a [Deferred], 5 counts a countdown state down by one each second.
 */
class MultiStepSuspendLambda(
    private val target: Any?,
    continuation: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind.toInt()) {
        3 -> {
            val manager = target as LocationManager
            manager.client.locationFlow.collect(SwitchCollector(7, manager))
        }
        4 -> (target as Deferred<*>).await()
        else -> {
            val counter = target as MutableIntState
            if (counter.intValue > 0) {
                delay(1000L)
                counter.intValue -= 1
            }
            Unit
        }
    }
}
