/*
 * Acts as a zero-argument function whose result is picked by the byte kind fixed at construction.
 * Every invoke evaluates the matching branch again, so kinds that construct objects (14 to 17)
 * return a new instance on each call, while the others forward to static accessors or return Unit.
 * Kind 26 and any kind without a branch return null, and kind 27 always throws.
 */
package unnamed

import androidx.compose.foundation.IndicationKt
import androidx.compose.foundation.gestures.DragGestureDetectorKt
import androidx.compose.foundation.lazy.layout.LazyLayoutItemAnimation
import androidx.compose.material3.InteractiveComponentSizeKt
import androidx.compose.runtime.tooling.InspectionTablesKt
import androidx.compose.ui.graphics.Color
import coil.ImageLoader
import coil.compose.ImageLoaderProvidableCompositionLocal
import com.selrotec.data.remote.amap.GeocodingService

class ConstantSupplier(private val _kind: Byte) : () -> Any? {
    override fun invoke(): Any? = when (_kind) {
        0.toByte() -> DragGestureDetectorKt.c()
        1.toByte() -> DragGestureDetectorKt.b()
        2.toByte() -> DragGestureDetectorKt.l()
        3.toByte() -> DragGestureDetectorKt.d()
        4.toByte() -> DragGestureDetectorKt.s()
        5.toByte() -> DragGestureDetectorKt.f()
        6.toByte() -> DragGestureDetectorKt.e()
        7.toByte() -> DragGestureDetectorKt.h()
        8.toByte() -> DragGestureDetectorKt.a()
        9.toByte() -> Unit
        10.toByte() -> Unit
        11.toByte() -> Unit
        12.toByte() -> GeocodingService.apiService()
        13.toByte() -> o71()
        // A new store is built on every invoke, so callers that need one shared store must keep
        // the first result.
        14.toByte() -> BoundedStore(50)
        15.toByte() -> StyleVariants.create(true)
        16.toByte() -> StyleVariants.create(false)
        17.toByte() -> run {
            val unusedSize = StyleDefaults.size
            val background = Color.Unspecified
            val unusedTint = LayerItem.Default
            // Unspecified colors are passed through unchanged; others get 70% of their alpha
            val tintColor = if (background.value != 16UL) background.copy(alpha = 0.7f * background.alpha) else background
            // The alpha scaling keeps 70% of the original value: an opaque background (alpha 1.0)
            // gives a tint alpha of 0.7, and alpha 0.5 gives 0.35.
            val tint = LayerItem(tintColor)
            val size = StyleDefaults.size
            val unusedStyle = g81.f
            val defaultTint = LayerItem.Default
            // listOfNotNull drops only nulls and tint is never null, so tints always holds exactly
            // one entry.
            val tints = listOfNotNull(tint)
            g81(background, tints, size, 0.15f, defaultTint)
        }
        18.toByte() -> ImageLoader.Builder.a()
        19.toByte() -> ImageLoaderProvidableCompositionLocal.a()
        20.toByte() -> Unit
        21.toByte() -> IndicationKt.a()
        22.toByte() -> InspectionTablesKt.a()
        23.toByte() -> InteractiveComponentSizeKt.b()
        24.toByte() -> InteractiveComponentSizeKt.a()
        25.toByte() -> LazyLayoutItemAnimation.a()
        26.toByte() -> null
        // Kind 27 signals that no lifecycle owner was provided to the composition, and the
        // exception propagates to whoever invoked the supplier.
        27.toByte() -> throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
        else -> null
    }
}
