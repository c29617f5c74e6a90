/*
 * Wraps source so that every collection goes through a DistinctCollector sharing a latest-value
 * ref.
 */
package unnamed

import kotlin.jvm.internal.Ref

class TransformingFlow(
    val source: InlineFunctionType2,
    val transform: (Any?) -> Any?,
    val flow: (Any?, Any?) -> Any?,
) : InlineFunctionType2 {
    override suspend fun collect(collector: InlineFunctionType) {
        val latest = Ref.ObjectRef<Any?>()
        // A new ref is created for each collect call and starts at UNINITIALIZED.
        latest.element = LifecycleScopes.UNINITIALIZED
        val collectorAdapter = DistinctCollector(this, latest, collector)
        val originalSource = this.source
        originalSource.collect(collectorAdapter)
    }
}
