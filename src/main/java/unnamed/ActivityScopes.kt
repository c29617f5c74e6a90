package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Static helpers R8 merged into one class: an owner's lifecycle coroutine scope, the empty waiter
 * list of the locks, system property reads and saved-state key checks.
 */
abstract class ActivityScopes : LifecycleScopes() {
    companion object {
        @JvmField
        val NO_WAITERS: Array<Continuation<*>> = emptyArray()

        @JvmStatic
        fun lifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

        @JvmStatic
        fun throwMissingKey(key: String): Nothing = LifecycleScopes.throwMissingKey(key)

        /**
         * The int system property [name], or [defaultValue] when it is not set. [defaultMask] marks
         * the bounds left at their defaults, 1 and Int.MAX_VALUE.
         */
        @JvmStatic
        fun readIntProperty(defaultValue: Int, defaultMask: Int, name: String): Int {
            val value = System.getProperty(name) ?: return defaultValue
            val parsed = value.toIntOrNull()
                ?: throw IllegalStateException("System property '$name' has unrecognized value '$value'")
            if (parsed !in 1..Int.MAX_VALUE) {
                throw IllegalStateException("System property '$name' should be in range 1..${Int.MAX_VALUE}, but is '$parsed'")
            }
            return parsed
        }
    }
}
