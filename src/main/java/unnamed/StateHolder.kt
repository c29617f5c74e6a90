package unnamed

import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A state store that callers read as a flow: [flow] and [state] both give the store itself, and
 * [current] reads or replaces its value.
 */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class StateHolder<T>(val flow: MutableStateFlow<T>) : MutableStateFlow<T> by flow {
    constructor(initial: T) : this(MutableStateFlow(initial))

    val state: MutableStateFlow<T> get() = flow
    val source: MutableStateFlow<T> get() = flow

    var current: T
        get() = flow.value
        set(value) {
            flow.value = value
        }

    /** Sets [value] when the store holds [expected]; a null [expected] sets it whatever it holds. */
    fun setState(expected: T?, value: T): Boolean =
        if (expected == null) { flow.value = value; true } else flow.compareAndSet(expected, value)

    fun updateState(expected: T?, value: T): Boolean = setState(expected, value)
}
