package unnamed

import kotlin.jvm.internal.Ref

// Two flows in one class; [kind] selects which collector wraps the downstream one.
class SwitchingFlow(
    val upstream: tz0,
    val kind: Byte
) : tz0 {
    override suspend fun collect(collector: wz0) {
        when (kind.toInt()) {
            0 -> {
                // A new counter is made on every collect, so each collection counts from the start
                // again.
                val counter = Ref.IntRef()
                upstream.collect(IndexedCollector(counter, collector))
            }
            else -> upstream.collect(SwitchingCollector(collector, 2.toByte()))
        }
    }
}
