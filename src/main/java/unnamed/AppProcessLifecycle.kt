package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

/** The whole process's lifecycle: STARTED while any activity is visible. */
object AppProcessLifecycle {
    val instance: AppProcessLifecycle get() = this

    val registry: Lifecycle get() = ProcessLifecycleOwner.get().lifecycle
}
