/*
 * Draws a styled background into Compose graphics layers, and hands a downloaded file on to an
 * image binding step. One callable class covers three jobs, chosen by the kind byte, and keeps its
 * constructor arguments in four untyped slots. Kind 1 sets up a GraphicsLayer from the layer
 * state, records a kind-2 action into it and then draws the layer. The kind-2 action runs during
 * that recording: it draws the scaled content, lays a repeating texture over it, draws each style
 * layer item and finally masks everything with the gradient. Kind 0 posts a BindRunnable to the
 * ImageView.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Shader
import android.widget.ImageView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.CompositingStrategy
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.unit.toIntSize
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max

/**
 * Each secondary constructor fixes the kind and the order of the slots, and invoke casts the slots
 * back in that same order, so the two must change together.
 */
class BackgroundDrawAction private constructor(
	val kind: Byte,
	val packed: Long,
	val first: Any?,
	val second: Any?,
	val third: Any?,
	val fourth: Any?,
) : Function1<Any?, Unit> {
	constructor(layerState: LayerState, scope: ContentDrawScope, offset: Long, scaleRef: Ref.FloatRef, context: Context) : this(1, offset, layerState, scope, scaleRef, context)
	/**
	 * The brush may be null, and later steps skip the texture or the gradient mask when it is.
	 */
	constructor(offset: Long, scaleRef: Ref.FloatRef, layerState: LayerState, brush: Brush?, context: Context) : this(2, offset, scaleRef, layerState, brush, context)
	constructor(packed: Long, intent: BindIntent, source: GridAsset, view: ImageView, callback: Function1<Any?, Any?>) : this(0, packed, view, callback, intent, source)

	override fun invoke(p1: Any?) {
		when (kind.toInt()) {
			0 -> {
				val view = first as ImageView
				@Suppress("UNCHECKED_CAST")
				val callback = second as Function1<Any?, Any?>
				val intent = third as BindIntent
				val source = fourth as GridAsset
				// The argument must be a File, or this cast throws; the runnable is built only
				// from the stored fields.
				p1 as File
				view.post(
					BindRunnable(packed, intent, source, view, callback)
				)
			}

			1 -> {
				val layerState = first as LayerState
				val scope = second as ContentDrawScope
				val scaleRef = third as Ref.FloatRef
				val context = fourth as Context
				val layer = p1 as GraphicsLayer
				val style = layerState.state
				layer.alpha = style.alpha
				layer.clip = style.clipShape != null
				val brush: Brush? = style.gradient?.let { GradientBrushes.createGradientBrush(it) }
				// The gradient mask is applied with DstIn, which needs an offscreen layer.
				if (brush != null) layer.compositingStrategy = CompositingStrategy.Offscreen
				with(scope) {
					layer.record(scope.size.toIntSize(), BackgroundDrawAction(packed, scaleRef, layerState, brush, context))
				}
				scope.drawLayer(layer)
			}

			else -> {
				val scaleRef = first as Ref.FloatRef
				val layerState = second as LayerState
				val brush = third as Brush?
				val context = fourth as Context
				val scope = p1 as DrawScope
				// The two offset floats are packed as raw bits: x in the high 32 bits and y in the
				// low 32.
				val offset = Offset(Float.fromBits((packed shr 32).toInt()), Float.fromBits(packed.toInt()))
				val translation = -offset
				val style = layerState.state
				// The content is drawn first at the canvas size times the scale, so the SrcAtop
				// texture below has pixels to land on.
				DrawHelpers.drawScaled(
					scope,
					translation,
					scope.size * scaleRef.element,
					style.clipShape != null,
					StateLambda(28, layerState)
				)
				// Grow the drawn area by twice the positive offset on each axis.
				val canvasSize = scope.size
				// For a 100×50 canvas and an offset of (4, -3), this gives 108×50, because a
				// negative axis adds nothing.
				val paddedSize = Size(
					canvasSize.width + max(offset.x, 0f) * 2f,
					canvasSize.height + max(offset.y, 0f) * 2f
				)
				val textureAlpha = BackgroundStyles.textureAlpha(style)
				if (textureAlpha > 0f) {
					scope.withTranslation(translation) {
						withPooledPaint { paint ->
							paint.isAntiAlias = true
							// A texture alpha above 1 is clamped to 1.
							paint.alpha = textureAlpha.coerceIn(0f, 1f)
							val shader: Shader = BitmapShader(
								TextureCache.bitmap(context),
								Shader.TileMode.REPEAT,
								Shader.TileMode.REPEAT
							)
							var scale = scaleRef.element
							// This also catches zero, negative and NaN scales, which all fall back
							// to 1.
							if (!(scale > 0f)) {
								scale = 1f
							}
							// Undo the content scale so the texture keeps its pixel size.
							if (abs(scale - 1f) >= 0.001f) {
								// For a scale of 2, the matrix scales the shader by 0.5.
								val matrix = Matrix()
								val inverse = 1f / scale
								matrix.setScale(inverse, inverse)
								shader.setLocalMatrix(matrix)
							}
							paint.shader = shader
							// With SrcAtop, the texture shows only where content was already
							// drawn.
							paint.blendMode = BlendMode.SrcAtop
							drawContext.canvas.drawRect(paddedSize.toRect(), paint)
						}
					}
				}
				scope.withTranslation(translation) {
					for (item in BackgroundStyles.layersOf(style)) {
						DrawHelpers.drawLayerItem(this, item, style, offset, paddedSize, brush)
					}
				}
				if (brush != null) {
					// With DstIn, the drawn background stays only where the brush is opaque.
					scope.drawRect(brush, size = scope.size, blendMode = BlendMode.DstIn)
				}
			}
		}
	}
}

/** Runs [block] translated by [offset] when the offset is finite and not zero, otherwise untranslated. */
private inline fun DrawScope.withTranslation(offset: Offset, block: DrawScope.() -> Unit) {
	if (offset.x.isFinite() && offset.y.isFinite() && offset != Offset.Zero) {
		translate(offset.x, offset.y, block)
	} else {
		block()
	}
}

/** Borrows a paint from the shared pool and hands it back reset, also when [block] throws. */
private inline fun withPooledPaint(block: (Paint) -> Unit) {
	val pool = PaintPool.shared
	val paint = PaintPool.acquire(pool)
	try {
		block(paint)
	} finally {
		// The paint is reset even when it is not returned, so no shader or blend mode carries
		// over.
		paint.asFrameworkPaint().reset()
		val backing = pool.backing as PaintArrayPool
		// The pool keeps at most three paints; any extra paint is dropped.
		if (backing.size < 3) {
			backing.release(paint)
		}
	}
}
