/*
 * Forwards a value downstream only when its transformed key differs from the last forwarded key,
 * as judged by transformWithCollector. The first value, seen while the shared ref still holds the
 * NO_VALUE sentinel, always passes.
 */
package unnamed

import kotlin.jvm.internal.Ref

/**
 * 自定义 Collector：在 emit 时移除重复值
 */
internal class DistinctCollector<T>(
    private val distinctConfig: TransformingFlow<*, T>,
    private val lastValue: Ref.ObjectRef<Any?>,
    private val downstream: FlowCollector3<T>
) : FlowCollector3<T> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        val key = distinctConfig.transform(value)

        val previousKey = lastValue.element
        val isDistinct = if (previousKey === LifecycleScopes.NO_VALUE) {
            true // 第一个值，总是发射
        } else {
            // transformWithCollector returning true means the keys count as equal, so the value is
            // dropped.
            !distinctConfig.transformWithCollector(previousKey, key)
        }

        if (isDistinct) {
            // The key, not the value, is remembered, and it is stored before the downstream emit
            // runs.
            lastValue.element = key
            downstream.emit(value)
        }
    }
}
