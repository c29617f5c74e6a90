/*
 * Animator listener with two modes chosen by constructor. Kind 1 serves a photo grid cell's cover
 * zoom: it clears the holder's currentAnimator and sets the image's final look. Kind 0 serves a
 * fragment transition and ends the container's view transition for the view. The holder's
 * currentAnimator is shared state, so only the animator still stored there may change the holder
 * when it ends.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class FragmentAnimatorListener : AnimatorListenerAdapter {
	@JvmField
	val kind: Byte
	@JvmField
	val owner: Any
	@JvmField
	val view: View
	@JvmField
	val flag: Boolean
	@JvmField
	val source: Any
	@JvmField
	val token: Any?

	/** Cover zoom animation of a photo grid cell. */
	constructor(
		viewHolder: PhotoViewHolder3,
		imageView: RotatableImageView2,
		animator: ValueAnimator,
		coverKey: String?,
		thumbnailLoaded: Boolean,
		adapter: PhotoGridAdapter,
	) : super() {
		// For kind 1, owner is the holder, view the image, source the animator, token the cover
		// key and flag the thumbnail-loaded state.
		kind = 1
		owner = viewHolder
		view = imageView
		source = animator
		token = coverKey
		flag = thumbnailLoaded
	}

	/** Animator of a fragment transition. */
	constructor(
		container: ViewGroup,
		view: View,
		isPop: Boolean,
		operation: Any,
		completeCallback: Any,
	) : super() {
		kind = 0
		owner = container
		this.view = view
		flag = isPop
		source = operation
		token = completeCallback
	}

	/**
	 * Unlike end, cancel does not check which animator is current; it clears currentAnimator and
	 * resets scale to 1 directly, and kind 0 uses the default no-op.
	 */
	override fun onAnimationCancel(animation: Animator) {
		when (kind) {
			1.toByte() -> {
				(owner as PhotoViewHolder3).currentAnimator = null
				val imageView = view as RotatableImageView2
				imageView.scaleX = 1F
				imageView.scaleY = 1F
			}
			else -> super.onAnimationCancel(animation)
		}
	}

	override fun onAnimationEnd(animation: Animator) {
		when (kind) {
			0.toByte() -> {
				(owner as ViewGroup).endViewTransition(view)
				throw UnsupportedOperationException("library-internal: FragmentManager animator effect end")
			}
			else -> {
				val coverKey = token as String?
				val imageView = view as RotatableImageView2
				val viewHolder = owner as PhotoViewHolder3
				// only the animation still attached to the holder may touch it
				if (viewHolder.currentAnimator === (source as ValueAnimator)) {
					viewHolder.currentAnimator = null
					// The holder may have been rebound to another photo while animating, so the
					// cover look is applied only when boundPhotoId still equals coverKey.
					if (viewHolder.boundPhotoId == coverKey) {
						// The same flag drives the scale type, background and corner radius: true
						// gives FIT_CENTER and false gives CENTER_CROP.
						imageView.scaleType =
							if (flag) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
						PhotoGridAdapter.applyBackground(viewHolder, flag)
						PhotoGridAdapter.applyCornerRadius(viewHolder, flag)
						// The listener is given the image, holder and key, and runs on a later
						// layout pass.
						imageView.viewTreeObserver.addOnGlobalLayoutListener(
							ScaleResetOnLayoutListener(
								imageView,
								viewHolder,
								coverKey
							)
						)
					} else {
						// The holder now shows another photo, so only the scale is reset.
						imageView.scaleX = 1F
						imageView.scaleY = 1F
					}
				}
			}
		}
	}
}
