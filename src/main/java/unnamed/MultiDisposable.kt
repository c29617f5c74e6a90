/*
 * Undoes one of three effects when a DisposableEffect leaves composition. The meaning of first,
 * second and third depends on kind. Kind 0 restores the light system-bar appearance. Kind 1
 * completes a removed back-stack entry and drops it from a pending list. Any other kind detaches a
 * lifecycle observer and runs a stored cleanup action.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import kotlin.jvm.internal.Ref

class MultiDisposable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Byte
) : DisposableEffectResult {
    override fun dispose() {
        when (kind.toInt()) {
            0 -> {
                // A null controller makes kind 0 do nothing, and each null Boolean leaves its bar
                // unchanged.
                val fc = first as FullscreenController? ?: return
                val restForImmersive = second as Boolean?
                if (restForImmersive != null) {
                    fc.setLightNavigationBars(restForImmersive)
                }
                val showBars = third as Boolean?
                if (showBars != null) {
                    fc.setLightStatusBars(showBars)
                }
            }
            1 -> {
                val navigator = first as NavigatorSaveState
                val removed = second as NavBackStackEntry
                navigator.getState().complete(removed)
                val pending = third as SnapshotStateList<*>
                (pending as SnapshotStateList<Any?>).remove(removed)
            }
            else -> {
                (first as LifecycleOwner).getLifecycle().removeObserver(second as LifecycleBinder)
                // The cleanup action is read from the ref at dispose time, and a null action is
                // skipped.
                val job = (third as Ref.ObjectRef<*>).element as ScopedAction?
                job?.run()
            }
        }
    }
}
