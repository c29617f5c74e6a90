package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import com.selrotec.R
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal object CardMotionUtils {
    fun readBitmap(state: MutableState<Bitmap?>): Bitmap? = state.value

    fun readIntState(state: MutableIntState): Int = state.intValue

    fun readOffset(state: MutableState<Offset>): Offset = state.value

    fun writeOffset(state: MutableState<Offset>, value: Offset) {
        state.value = value
    }

    fun readFlag(state: MutableState<Boolean>): Boolean = state.value

    fun readSecondFlag(state: MutableState<Boolean>): Boolean = state.value

    fun readLongState(state: MutableLongState): Long = state.longValue

    fun <K, V> readMap(state: State<Map<K, V>>): Map<K, V> = state.value

    // Keeps the pan offset inside the area the scaled content can cover.
    fun computeClampedOffset(
        value: Offset,
        scale: Float,
        containerWidth: Float,
        containerHeight: Float,
        contentWidth: Float,
        contentHeight: Float,
        screenFittedMode: Boolean
    ): Offset {
        if (containerWidth <= 0f || containerHeight <= 0f) return Offset.Zero
        // Horizontal slack is half the amount the scaled content overflows the container. For
        // example, content 1000 wide at scale 2 in a 1000 container gives 500. Below scale 1.02,
        // or with slack under 0.01, X is pinned to 0 so near-fitted content cannot drift.
        val maxX = (((contentWidth.coerceAtLeast(1f) * scale - containerWidth) / 2f).coerceAtLeast(0f)).let { if (scale > 1.02f && it > 0.01f) it else 0f }
        val safeX = if (maxX > 0f) value.x.coerceIn(-maxX, maxX) else 0f
        val verticalRange = computeOffsetRange(scale, containerHeight, contentHeight, screenFittedMode)
        // A range narrower than 0.01 counts as no room to pan, and Y snaps to 0.
        val safeY = if (verticalRange.first < verticalRange.second - 0.01f) {
            value.y.coerceIn(verticalRange.first, verticalRange.second)
        } else {
            0f
        }
        return Offset(safeX, safeY)
    }

    fun availableWidth(context: Context): Float {
        val metrics = context.resources.displayMetrics
        val horizontalPadding = CellSpacing.horizontalPadding * metrics.density
        // Kept at least 1 so callers never divide by zero.
        return (metrics.widthPixels - horizontalPadding * 2f).coerceAtLeast(1f)
    }

    fun buildTitleLabel(count: Int, title: String, subtitle: String): String {
        val customTitle = title.trim()
        val customSubtitle = subtitle.trim()
        val countLabel = Strings.formatCount(count, "\u5f20")
        val customLabel = when {
            customTitle.isEmpty() && customSubtitle.isEmpty() -> null
            customTitle.isEmpty() -> customSubtitle
            customSubtitle.isEmpty() -> customTitle
            else -> Strings.join(customTitle, " ", customSubtitle)
        }
        return if (customLabel == null) countLabel else Strings.join(customLabel, " \u00b7 ", countLabel)
    }

    // Toggles between the fitted view and a zoom centred on the tapped point.
    suspend fun animateToCenter(
        value: Offset,
        containerWidth: Float,
        containerHeight: Float,
        contentWidth: Float,
        contentHeight: Float,
        screenFittedMode: Boolean,
        scale: Float,
        startOffset: Offset,
        onCenter: CameraDetailLambda,
        onUpdate: ScreenLambda
    ) {
        val startScale = scale
        // Anything above 1.05 counts as zoomed, so a tap resets to scale 1 and zero offset.
        val alreadyDetail = startScale > 1.05f

        val endScale = if (alreadyDetail) {
            1f
        } else {
            min(max(2f, 2f), 6f)
        }

        val endOffset = if (alreadyDetail) {
            Offset.Zero
        } else {
            // The vertical anchor matches computeOffsetRange: top edge when fitted, centre
            // otherwise.
            val anchorY = if (screenFittedMode) 0f else containerHeight / 2f
            val targetUnscaledX = containerWidth / 2f - value.x
            // Moves the tapped point to the centre after zooming. For example, width 1000, tap x
            // 300 and end scale 2 give 200.
            val scaledTranslationX = targetUnscaledX * (endScale - 1f)
            val scaledTranslationY = (anchorY - value.y) * (endScale - 1f)
            computeClampedOffset(
                value = Offset(scaledTranslationX, scaledTranslationY),
                scale = endScale,
                containerWidth = containerWidth,
                containerHeight = containerHeight,
                contentWidth = contentWidth,
                contentHeight = contentHeight,
                screenFittedMode = screenFittedMode
            )
        }

        val animation = spring<Float>()

        animate(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = animation
        ) { progress, _ ->
            onCenter.invoke(
                startScale + (endScale - startScale) * progress,
                Offset(
                    x = startOffset.x + (endOffset.x - startOffset.x) * progress,
                    y = startOffset.y + (endOffset.y - startOffset.y) * progress
                )
            )
        }

        // The third argument is true only when the final scale is at least 1.08.
        onUpdate.invoke(endScale, endOffset, endScale >= 1.08f)
    }

    fun loadBoldTypeface(context: Context): Typeface {
        return FontLoader.load(context, R.font.inter_bold)
    }

    fun computeOffsetRange(scale: Float, containerHeight: Float, contentHeight: Float, screenFittedMode: Boolean): Pair<Float, Float> {
        val scaledHeight = contentHeight.coerceAtLeast(1f) * scale
        return if (screenFittedMode) {
            // Screen-fitted content is anchored at the top, so Y runs from the overflow up to 0.
            // For example, container 800 and scaled 1200 give (-400, 0).
            val minY = (containerHeight - scaledHeight).coerceAtMost(0f)
            Pair(minY, 0f)
        } else {
            // Centred content pans symmetrically. Here the same sizes give (-200, 200).
            val maxY = ((scaledHeight - containerHeight) / 2f).coerceAtLeast(0f)
            Pair(-maxY, maxY)
        }
    }

    // Target bitmap edge in pixels, limited to 384..2048.
    fun computeBitmapSize(containerWidth: Float, containerHeight: Float, scale: Float): Int {
        // For example, a 1920 edge at scale 1 gives 2073.6, which rounds up to 2074 and is capped
        // at 2048.
        val base = scale.coerceAtLeast(0.01f) * max(containerWidth, containerHeight) * 1.08f
        return ceil(base).toInt().coerceIn(384, 2048)
    }
}
