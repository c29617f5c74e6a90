/*
 * Two-argument function object over a value and a velocity that holds a float ref and a lazy
 * layout scroll scope. Its mode byte picks one of two branches, and both throw
 * UnsupportedOperationException.
 */
package unnamed

import androidx.compose.foundation.lazy.layout.LazyLayoutScrollScope
import kotlin.jvm.internal.Ref

class ScrollAnimationLambda(
    val offset: Ref.FloatRef,
    val scope: LazyLayoutScrollScope,
    val mode: Byte,
) : Function2<Float, Float, Any?> {
    override fun invoke(value: Float, velocity: Float): Any? {
        return when (mode.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: CarouselStateKt.a")
            else -> throw UnsupportedOperationException("library-internal: PagerStateKt.b")
        }
    }
}
