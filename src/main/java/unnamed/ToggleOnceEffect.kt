/*
 * Suspend callback that runs action when state is true and enabled is false, then sets state to
 * true whenever enabled is true. Both kinds behave the same, and nothing here sets state back to
 * false.
 */
package unnamed

import androidx.compose.runtime.MutableState

class ToggleOnceEffect(
    val enabled: Boolean,
    val action: () -> Unit,
    val state: MutableState<Boolean>,
    val kind: Byte
) : suspend (l90) -> Unit {
    override suspend fun invoke(scope: l90) {
        when (kind.toInt()) {
            0 -> {
                val wasEnabled = state.value
                val shouldStop = !enabled
                if (wasEnabled && shouldStop) action()
                if (enabled) state.value = true
            }
            else -> {
                val wasEnabled = state.value
                val shouldStop = !enabled
                if (wasEnabled && shouldStop) {
                    action()
                }
                if (enabled) state.value = true
            }
        }
    }
}
