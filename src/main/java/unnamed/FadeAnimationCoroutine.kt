package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/** The boot reveal's shell animations: kind 0 the scale, any other kind the alpha; both settle at 1. */
class FadeAnimationCoroutine(
    private val animatable: Animatable<Float, *>,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        animatable.animateTo(1.0f, tween(if (kind.toInt() == 0) 460 else 300))
    }
}
