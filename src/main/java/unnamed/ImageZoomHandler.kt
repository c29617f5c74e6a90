/*
 * Zooms and pans an image view through its image matrix, driven by touches on the container, and
 * lets a vertical drag dismiss the image. Each layout change reads the drawable's pixel size,
 * works out the fit scale and a cap five times larger, resets the scale to fit and records the
 * view's origin. Touches go to the pinch detector and, when the scale allows, to the gesture
 * detector. On lift, an image at fit scale slides out, notifies the listener or springs back; a
 * zoomed image is pulled inside its bounds; a shrunk one animates back to fit. Both views are held
 * weakly, so every method stops early once they are gone or release has run.
 */
package unnamed

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.OverScroller
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Handles pinch zoom, panning and swipe-to-dismiss gestures for an [ImageView] placed in a container.
 *
 * @param imageView the [ImageView] to apply the handler to
 * @param container the view group that receives the touches
 */
class ImageZoomHandler(imageView: ImageView, container: ViewGroup) : View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Receives the image view when a drag past the threshold dismisses it without the slide-out
     * animation; release runs right after.
     */
    var listener: ((View) -> Unit)? = null
    /**
     * Receives each new scale that scaleAround applies.
     */
    var scaleListener: ((Float) -> Unit)? = null
    /**
     * Pixel size of the drawable, set on layout; it stays zero until a layout happens with a
     * drawable and nonzero view size.
     */
    var imageWidth = 0f
    var imageHeight = 0f
    // Vertical drag distance past which releasing the image dismisses it
    var dismissThreshold = 0.0f
    /**
     * While true, onTouch returns false and lets touches pass through untouched.
     */
    var locked = false
    /**
     * While either flag is true, animateToBounds returns without moving the image.
     */
    var isScaleAnimating = false
    var isFlinging = false
    /**
     * View position recorded at the last layout; isMoved, getDismissProgress and the spring-back
     * animation all measure from here.
     */
    var originX = 0.0f
    var originY = 0.0f
    /**
     * True picks half the view height as threshold plus a slide-out animation; false picks a 96dp
     * threshold and an immediate listener call.
     */
    var useHalfHeightDismiss = true
    /**
     * Durations in milliseconds for the slide-out and spring-back view animations.
     */
    var swipeDuration: Short = 250
    var resetDuration: Short = 250
    var baseDp: Byte = 96
    /**
     * These five interpolator fields all point to the one shared DEFAULT_INTERPOLATOR instance.
     */
    val decelerator = DEFAULT_INTERPOLATOR
    val resetInterpolator = decelerator
    val flingInterpolator = resetInterpolator
    val accelerateInterpolator = AccelerateDecelerateInterpolator()
    val enterInterpolator = flingInterpolator
    val exitInterpolator = enterInterpolator
    val dismissRatio = DISMISS_RATIO
    val maxFlingVelocity = FLING_VELOCITY_LIMIT
    var flingVelocity = FLING_VELOCITY_LIMIT
    var overscrollDamping = OVERSCROLL_DAMPING
    /**
     * Replaced by each bounds or fit-scale animation and cancelled on ACTION_DOWN.
     */
    var animator = ValueAnimator()
    val matrix = Matrix()
    var scale = 1.0f
    /**
     * viewRect is the padded content area, imageRect is where the scaled image sits in view
     * coordinates, and boundsRect is their overlap as of the last updateBounds.
     */
    var viewRect = RectF()
    var imageRect = RectF()
    var boundsRect = RectF()
    var fitScale = 1.0f
    var maxScale = 1.0f
    /**
     * Container bounds copied from the last onLayoutChange; the dismiss progress and the slide-out
     * target are measured against it.
     */
    val containerRect = Rect()
    /**
     * Cleared by updateBounds on any axis where the scaled image is smaller than the view, so that
     * axis stays centred.
     */
    var verticalPanEnabled = true
    var horizontalPanEnabled = true
    val scaleDetector: ScaleGestureDetector
    val gestureDetector: GestureDetector
    val scroller: OverScroller
    val imageViewRef: WeakReference<ImageView?>
    val containerRef: WeakReference<ViewGroup?>
    var lastFocus = Float.NaN

    init {
        val pinchListener = PinchScaleListener(this)
        val tapListener = DoubleTapGestureListener(0.toByte(), this)
        // Starts fully opaque; setBackgroundAlpha fades it as the image is dragged.
        container.background.alpha = 255
        container.setOnTouchListener(this)
        container.addOnLayoutChangeListener(this)
        scaleDetector = ScaleGestureDetector(container.context, pinchListener)
        gestureDetector = GestureDetector(
            container.context,
            tapListener
        )
        scroller = OverScroller(container.context)

        val metrics = container.resources.displayMetrics
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseDp.toFloat(), metrics)
        imageView.imageMatrix = null
        imageView.y = 0.0f
        imageView.animate().cancel()
        // MATRIX is the scale type under which ImageView draws through imageMatrix, so
        // updateMatrix has visible effect.
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageViewRef = WeakReference(imageView)
        containerRef = WeakReference(container)
    }

    /**
     * Builds the matrix in three steps: move the image centre to the origin, scale, then move it
     * to the centre of imageRect. Example: a 1000x500 image at scale 0.5 spans
     * (-250,-125)..(250,125) after scaling, and with imageRect centred at (540,960) it lands at
     * (290,835)..(790,1085).
     */
    fun updateMatrix() {
        val imageView = imageViewRef.get() ?: return
        matrix.let {
            it.reset()
            it.postTranslate(-imageWidth / 2f, -imageHeight / 2f)
            it.postScale(scale, scale)
            it.postTranslate(imageRect.centerX(), imageRect.centerY())
            imageView.imageMatrix = it
        }
    }

    /**
     * Recomputes all three rects from the current scale with the image centred, which drops any
     * earlier pan offset. Callers that must keep a position, like scaleAround, offset imageRect
     * again afterwards. Example: a 1000 px wide image at scale 0.5 in a 1080 px view is 500 px
     * wide, so horizontal panning is turned off.
     */
    fun updateBounds() {
        val imageView = imageViewRef.get() ?: return
        viewRect =
            RectF(
                imageView.paddingLeft.toFloat(),
                imageView.paddingTop.toFloat(),
                (imageView.width - imageView.paddingRight).toFloat(),
                (imageView.height - imageView.paddingBottom).toFloat()
            )
        imageRect = RectF(
            viewRect.centerX() - imageWidth * scale * 0.5f,
            viewRect.centerY() - imageHeight * scale * 0.5f,
            viewRect.centerX() + imageWidth * scale * 0.5f,
            viewRect.centerY() + imageHeight * scale * 0.5f
        )
        boundsRect = RectF(
            max(viewRect.left, imageRect.left),
            max(viewRect.top, imageRect.top),
            min(viewRect.right, imageRect.right),
            min(viewRect.bottom, imageRect.bottom)
        ).also {
            horizontalPanEnabled = true
            verticalPanEnabled = true
            if (imageRect.width() < viewRect.width()) {
                horizontalPanEnabled = false
            }
            if (imageRect.height() < viewRect.height()) {
                verticalPanEnabled = false
            }
        }
    }

    /**
     * Any difference from the origin on either axis counts; a cleared view reference is treated as
     * position 0.
     */
    fun isMoved(): Boolean {
        val imageView = imageViewRef.get()
        if (abs((imageView?.y ?: 0.0f) - originY) > 0.0f ||
            abs((imageViewRef.get()?.x ?: 0.0f) - originX) > 0.0f
        ) return true
        return false
    }

    /**
     * Vertical distance from the origin as a fraction of the container height, clamped to 0..1.
     * Example: a 2000 px container and a 500 px drag give 0.25.
     */
    fun getDismissProgress(): Float {
        val imageView = imageViewRef.get()
        val diff = imageView?.y ?: 0.0f
        return min(
            abs(diff - originY) / (containerRect.height().toFloat() - 0.0f),
            1.0f
        ).coerceAtLeast(0.0f)
    }

    /**
     * The argument is a fade fraction, inverted into alpha: 0 gives 255 (opaque) and 0.25 gives
     * 191. mutate keeps the change from reaching other drawables that share this background's
     * state.
     */
    fun setBackgroundAlpha(alpha: Float) {
        val container = containerRef.get() ?: return
        val colorAlpha = ((1f - alpha) * 255).roundToInt()
        container.background.mutate().alpha = colorAlpha
    }

    /**
     * Detaches both listeners and drops both references; after this, every method returns early
     * and onTouch returns false.
     */
    fun release() {
        containerRef.get()?.apply {
            setOnTouchListener(null)
            removeOnLayoutChangeListener(this@ImageZoomHandler)
        }
        imageViewRef.clear()
        containerRef.clear()
    }

    /**
     * For each edge where imageRect has moved inside boundsRect, adds the shift that brings that
     * edge back. Example: boundsRect.left 0 and imageRect.left 40 give x = -40. When animated, an
     * axis that cannot pan snaps at once and only the rest is animated; when not animated, the
     * whole shift is applied at once.
     */
    fun animateToBounds(animate: Boolean) {
        val imageView = imageViewRef.get()
        if (imageView == null || isScaleAnimating || isFlinging) return
        val newCurrentPosition = PointF()
        if (boundsRect.left < imageRect.left) {
            newCurrentPosition.x +=
                boundsRect.left - imageRect.left
        }
        if (boundsRect.top < imageRect.top) {
            newCurrentPosition.y +=
                boundsRect.top - imageRect.top
        }
        if (boundsRect.right > imageRect.right) {
            newCurrentPosition.x +=
                boundsRect.right - imageRect.right
        }
        if (boundsRect.bottom > imageRect.bottom) {
            newCurrentPosition.y +=
                boundsRect.bottom - imageRect.bottom
        }
        // No shift is needed, so no animation starts.
        if (!newCurrentPosition.equals(0.0f, 0.0f)) {
            if (animate) {
                if (!verticalPanEnabled) {
                    imageRect.offset(0.0f, newCurrentPosition.y)
                    newCurrentPosition.y = 0.0f
                }
                if (!horizontalPanEnabled) {
                    imageRect.offset(newCurrentPosition.x, 0.0f)
                    newCurrentPosition.x = 0.0f
                }
                val oldRect = RectF(imageRect)
                val newRect = RectF(imageRect)
                newRect.offset(newCurrentPosition.x, newCurrentPosition.y)
                // Runs for a fixed 250 ms; the update listener gets copies of the start and end
                // rects, so later changes to imageRect do not alter the path.
                animator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
                    duration = 250
                    interpolator = exitInterpolator
                    addUpdateListener(BoundsUpdateListener(this@ImageZoomHandler, oldRect, newRect, imageView))
                    start()
                }
            } else {
                imageRect.offset(
                    newCurrentPosition.x,
                    newCurrentPosition.y
                )
            }
        }
    }

    /**
     * Animates from the current scale and top-left corner to fitScale with the image centred,
     * always over 375 ms. The flag only picks the interpolator. Example: view centre x 540, width
     * 1000 and fitScale 1.08 give targetX = 540 - 540 = 0.
     */
    fun animateToFitScale(animate: Boolean) {
        val imageView = imageViewRef.get() ?: return
        val startingScale = scale
        val targetScale = fitScale
        val startingX = imageRect.left
        val startingY = imageRect.top
        val targetX =
            viewRect.centerX() - imageWidth * targetScale * 0.5f
        val targetY =
            viewRect.centerY() - imageHeight * targetScale * 0.5f
        animator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = 375
            interpolator = if (animate) enterInterpolator else accelerateInterpolator
            addUpdateListener(
                ScaleAnimationListener(
                    this@ImageZoomHandler,
                    startingScale,
                    targetScale,
                    startingX,
                    targetX,
                    startingY,
                    targetY,
                    imageView
                )
            )
            addListener(ScaleAnimatorListener(this@ImageZoomHandler, targetScale, imageView))
            start()
        }
    }

    /**
     * Sets the scale, recentres through updateBounds, then shifts so the image point that was
     * under the focus stays under it. Example: the old rect is 0..1000, the focus is 250 (25%) and
     * the new centred rect is -500..1500; the point at 25% is 0, so it shifts 250 right. Only axes
     * that can pan move; others stay centred.
     */
    fun scaleAround(scale: Float, focusX: Float, focusY: Float) {
        this.scale = scale
        val originalRect = RectF(imageRect)
        updateBounds()
        val currentRect = imageRect
        var translationX = 0.0f
        var translationY = 0.0f
        if (horizontalPanEnabled) {
            // Clamping the focus into the visible part keeps the anchor on the image.
            val focusXBounded = max(
                min(focusX, boundsRect.right),
                boundsRect.left
            )
            val leftDistance = focusXBounded - originalRect.left
            val totalDistance = originalRect.right - originalRect.left
            // Point of the rescaled image that was under the focus before scaling
            val interpolatedLeft = if (totalDistance == 0f) 0f else
                (currentRect.right - currentRect.left) * leftDistance / totalDistance + currentRect.left
            translationX = focusXBounded - interpolatedLeft
        }
        if (verticalPanEnabled) {
            val focusYBounded = max(
                min(focusY, boundsRect.bottom),
                boundsRect.top
            )
            val topDistance = focusYBounded - originalRect.top
            val totalDistance = originalRect.bottom - originalRect.top
            val interpolatedTop = if (totalDistance == 0f) 0f else
                (currentRect.bottom - currentRect.top) * topDistance / totalDistance + currentRect.top
            translationY = focusYBounded - interpolatedTop
        }
        imageRect.offset(translationX, translationY)
        scaleListener?.invoke(scale)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return false
        val imageView = imageViewRef.get() ?: return false
        val container = containerRef.get() ?: return false
        // While the scale differs from fit, parents are asked not to intercept, so they do not
        // take over pans of a zoomed image.
        container.parent.requestDisallowInterceptTouchEvent(scale != fitScale)
        if (imageView.isEnabled &&
            !locked
        ) {
            // A new touch stops the running animator, before a double tap can start another.
            if (event.action == MotionEvent.ACTION_DOWN) animator.cancel()
            val scaleHandled = scaleDetector.onTouchEvent(event)
            val validAction = scale < fitScale
            // The gesture detector sees the event only when the scale detector's return value
            // differs from its in-progress state and the image is not below fit scale.
            if (scaleHandled != scaleDetector.isInProgress && !validAction) {
                gestureDetector.onTouchEvent(event)
            }
            // On lift or cancel, the scale picks the outcome: at fit, dismiss or spring back;
            // above fit, pull inside bounds; below fit, zoom back to fit.
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (scale == fitScale) {
                        if (!locked && isMoved() && !locked) {
                            val movedView = imageViewRef.get()
                            if (movedView != null) {
                                val currentY = imageViewRef.get()?.y ?: 0.0f
                                // Only a downward drag past the threshold dismisses. Example:
                                // origin 0 and threshold 600 (a 1200 px view) dismiss at y 700; y
                                // -700 or 300 springs back.
                                val hasVerticalSwipeTriggered =
                                    (currentY - originY) > 0 && (abs(currentY - originY) > dismissThreshold)
                                if (hasVerticalSwipeTriggered) {
                                    if (useHalfHeightDismiss) {
                                        val dismissView = imageViewRef.get()
                                        if (dismissView != null) {
                                            // Slide the image out of the container in the drag direction
                                            val targetY = if (dismissView.y - originY > 0) {
                                                containerRect.top + dismissView.height - dismissView.top
                                            } else {
                                                containerRect.top - dismissView.height - dismissView.top
                                            }
                                            // These run on the view's own property animator, not
                                            // the animator field, so ACTION_DOWN does not cancel
                                            // them.
                                            dismissView.animate()
                                                ?.setDuration(swipeDuration.toLong())
                                                ?.setInterpolator(AccelerateDecelerateInterpolator())
                                                ?.translationY(targetY.toFloat())
                                                ?.setUpdateListener(ViewAnimatorUpdateListener(this, dismissView, 3))
                                                ?.setListener(AnimatorStateListener(this, dismissView, 1))
                                        }
                                    } else {
                                        listener?.invoke(movedView)
                                        release()
                                    }
                                } else {
                                    val resetView = imageViewRef.get()
                                    // Since x equals left plus translationX, these translations
                                    // return x and y to the recorded origin.
                                    resetView?.animate()
                                        ?.setDuration(resetDuration.toLong())
                                        ?.setInterpolator(resetInterpolator)
                                        ?.translationX(originX - resetView.left)
                                        ?.translationY(originY - resetView.top)
                                        ?.setUpdateListener(ViewAnimatorUpdateListener(this, resetView, 0))
                                        ?.setListener(AnimatorStateListener(this, resetView, 0))
                                }
                            }
                        }
                    } else if (scale > fitScale) {
                        animateToBounds(true)
                    } else {
                        animateToFitScale(true)
                    }
                }
            }
            // Rebuilt after every handled event so pinch changes show at once; returning true
            // consumes the touch.
            updateMatrix()
            imageView.postInvalidate()
            return true
        }
        return false
    }

    /**
     * Resets zoom on every layout change: it measures the drawable, derives fitScale and maxScale,
     * sets the scale back to fit and records the new origin and dismiss threshold. Example: a
     * 1080x1920 view and a 1000x500 image give a view ratio of 1.78, above 0.5, so width limits
     * and fitScale is 1.08 with maxScale 5.4.
     */
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val imageView = imageViewRef.get() ?: return
        val container = containerRef.get() ?: return
        val parent = imageViewRef.get()
        if (parent != null) {
            // Indexed-assignment form of Rect.set(left, top, right, bottom).
            containerRect[left, top, right] = bottom
            val drawable = imageViewRef.get()?.drawable
            val bitmapDrawable: BitmapDrawable? = drawable as? BitmapDrawable
            val bitmap: Bitmap? = bitmapDrawable?.bitmap
            if (parent.width != 0 && parent.height != 0 && drawable != null) {
                // Bitmap pixel size is preferred; intrinsic size is used for drawables that are
                // not bitmaps.
                imageWidth = bitmap?.width?.toFloat() ?: drawable.intrinsicWidth.toFloat()
                imageHeight =
                    bitmap?.height?.toFloat() ?: drawable.intrinsicHeight.toFloat()
                val parentWidth = parent.width - parent.paddingLeft - parent.paddingRight
                val parentHeight = parent.height - parent.paddingTop - parent.paddingBottom
                fitScale =
                    if (parentHeight.toFloat() / parentWidth > imageHeight / imageWidth) {
                        parentWidth.toFloat() / imageWidth
                    } else {
                        parentHeight.toFloat() / imageHeight
                    }
                maxScale = fitScale * DEFAULT_MAX_SCALE
                scale = fitScale
                updateBounds()
                animateToBounds(false)
                parent.invalidate()
            }
        }
        originX = imageView.x
        originY = imageView.y
        if (useHalfHeightDismiss) {
            imageViewRef.get()?.let { dismissThreshold = it.height * 0.5f }
        } else {
            val metrics = imageViewRef.get()?.context?.resources?.displayMetrics
            if (metrics != null) dismissThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96f, metrics)
        }
        container.background.alpha = 255

        updateMatrix()
        imageView.postInvalidate()
    }

    companion object {
        @JvmField
        val DEFAULT_INTERPOLATOR = DecelerateInterpolator()
        const val DISMISS_RATIO = 0.5f
        const val FLING_VELOCITY_LIMIT = 1500.0f
        const val OVERSCROLL_DAMPING = 0.08f
        /**
         * Multiplier on fitScale that gives maxScale.
         */
        const val DEFAULT_MAX_SCALE = 5.0f

        @JvmStatic
        fun lerp(fraction: Float, start: Float, end: Float): Float = LerpMath.blend(end, start, fraction, start)
    }
}
