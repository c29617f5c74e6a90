package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrotec.NativeFilmRollDetailActivity
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The long-press preview of a photo in a roll: a scrim over the roll screen with the enlarged
 * photo and a menu of actions under it. [FilmRollActionCallback] builds its views; this class
 * holds them, adds the menu rows, sizes the preview and closes everything again.
 */
class ActionPopup(val activity: NativeFilmRollDetailActivity, val parent: ViewGroup) {
    val context: Context get() = activity

    /** Set while the popup is closing, so a second close does nothing. */
    var isDismissing: Boolean = false

    /** The views of the shown popup, set once they are built. */
    internal var presentation: Presentation? = null

    /** The shown popup's views (the same as [presentation]). */
    internal val state: Presentation? get() = presentation

    fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).roundToInt()

    /** A popup still on screen from an earlier long press closes at once. */
    fun prepare() {
        val previous = activity.activeSwipe
        if (previous != null && previous !== this) previous.dismissNow()
    }

    /**
     * One menu row: the icon and title in [color], running [onClick] when tapped. A divider in
     * [dividerColor] follows unless it is null (the last row).
     */
    fun addRow(menu: LinearLayout, title: String, iconRes: Int, color: Int, dividerColor: Int?, onClick: () -> Any?) {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.minimumWidth = dp(220)
        row.setPadding(dp(16), dp(12), dp(16), dp(12))
        val ripple = TypedValue()
        if (activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)) {
            row.setBackgroundResource(ripple.resourceId)
        }
        val label = TextView(activity)
        label.text = title
        label.textSize = 16f
        label.setTextColor(color)
        row.addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val icon = ImageView(activity)
        icon.setImageResource(iconRes)
        icon.imageTintList = ColorStateList.valueOf(color)
        val iconParams = LinearLayout.LayoutParams(dp(20), dp(20))
        iconParams.marginStart = dp(16)
        row.addView(icon, iconParams)
        row.setOnClickListener { onClick() }
        menu.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        if (dividerColor != null) {
            val divider = View(activity)
            divider.setBackgroundColor(dividerColor)
            menu.addView(divider, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxOf(1, dp(1) / 2)))
        }
    }

    /**
     * Sizes the preview to the photo's proportions within [maxWidth] x [maxHeight]; a photo whose
     * drawable has no intrinsic size keeps the width and wraps its height.
     */
    fun positionPopup(imageView: ImageView, holder: PhotoViewHolder, maxWidth: Int, maxHeight: Int) {
        val drawable = imageView.drawable ?: holder.drawable
        val width = drawable?.intrinsicWidth ?: -1
        val height = drawable?.intrinsicHeight ?: -1
        if (width <= 0 || height <= 0) return
        val scale = min(maxWidth / width.toFloat(), maxHeight / height.toFloat())
        imageView.layoutParams = FrameLayout.LayoutParams(
            (width * scale).roundToInt().coerceAtLeast(1),
            (height * scale).roundToInt().coerceAtLeast(1),
            Gravity.CENTER,
        )
    }

    /** A tap on the preview opens the photo. */
    fun performPrimaryAction() {
        openDetail()
    }

    /** A tap on the scrim (or back) closes the popup. */
    @Suppress("UNUSED_PARAMETER")
    fun performSecondaryAction(reason: Any?) {
        dismiss()
    }

    /** Closes the popup and opens the photo's detail screen. */
    fun openDetail() {
        val shown = presentation ?: return
        dismissNow()
        activity.openPhotoDetail(shown.request.photo, shown.previewImage, null, null)
    }

    /** Fades the popup out, then removes it. */
    fun dismiss() {
        if (isDismissing) return
        isDismissing = true
        val overlay = presentation?.overlay
        if (overlay == null) {
            finish()
            return
        }
        overlay.animate().alpha(0f).setDuration(160L).withEndAction { finish() }.start()
    }

    /** Removes the popup at once. */
    fun dismissNow() {
        isDismissing = true
        presentation?.overlay?.animate()?.cancel()
        finish()
    }

    private fun finish() {
        val overlay = presentation?.overlay
        (overlay?.parent as? ViewGroup)?.removeView(overlay)
        if (activity.activeSwipe === this) {
            activity.activeSwipe = null
            activity.swipeActive = false
            activity.swipePhotoId = null
            activity.swipeHolder = null
            activity.normalBackCallback.isEnabled = activity.selectionMode
        }
    }

    companion object {
        /** The view's bounds on screen, or null while it is detached or not laid out. */
        @JvmStatic
        fun screenRect(view: View): Rect? {
            if (!view.isAttachedToWindow || view.width <= 0 || view.height <= 0) return null
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }

        /** Shows the expanded preview and its menu in their final place, without animating. */
        @JvmStatic
        fun showWithoutAnimation(layout: View, dialogView: View) {
            layout.translationX = 0f
            layout.translationY = 0f
            layout.scaleX = 1f
            layout.scaleY = 1f
            layout.alpha = 1f
            dialogView.alpha = 1f
            dialogView.translationY = 0f
        }
    }
}
