/*
 * Runs a simulated progress value for one key of the owner's lazy thumbnail state while the
 * coroutine's Job stays active, waking every 180 ms. Steps shrink as progress grows and stop at
 * 0.88; a stored value is never lowered, and nothing is written once it reaches 0.88.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.coroutines.coroutineContext

internal class ProgressIncrementLambda(
    private val owner: FilmRollViewModel,
    private val key: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        var progress = 0.06f
        while (coroutineContext[Job]?.isActive == true) {
            delay(180)
            progress = minOf(
                0.88f,
                progress + when {
                    // From 0.06, eleven 0.018 steps reach 0.258 after about two seconds.
                    progress < 0.25f -> 0.018f
                    progress < 0.55f -> 0.010f
                    progress < 0.78f -> 0.006f
                    else -> 0.003f
                },
            )
            val current = owner.lazyThumbnailState.value[key]?.progress ?: 0f
            if (!(current >= 0.88f)) {
                owner.setProgress(key, maxOf(progress, current))
            }
        }
    }
}
