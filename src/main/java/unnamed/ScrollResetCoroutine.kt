/*
 * Cancels any running job, then resets the zoom scale to 1, the pan offset to zero and tracking to
 * off.
 */
package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

fun scrollResetCoroutine(
        job: MutableState<kotlinx.coroutines.Job?>,
        scale: MutableFloatState,
        offset: MutableState<Offset>,
        tracking: MutableState<Boolean>
    ) {
        // The job is cancelled first so it cannot change the scale or offset after they are reset.
        job.value?.cancel(null)
        scale.floatValue = 1f
        offset.value = Offset.Zero
        tracking.value = false
    }
