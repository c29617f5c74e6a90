/*
 * Sizes a container to fit below the parent's top inset, then slides it up into view. The primary
 * constructor leaves state 0 (fit phase), which ends by posting a copy built with the secondary
 * constructor (state 1, slide phase), so the slide runs after the requested layout.
 */
package unnamed

import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * Fits a bottom sheet container below the parent's top inset, then slides it in.
 */
class SheetSlideRunnable(
    @JvmField val container: ViewGroup,
    @JvmField val parent: FrameLayout,
    @JvmField val sheetRef: Ref.ObjectRef<*>,
    @JvmField val heightRatio: Float?
) : Runnable {
    /**
     * 0 selects the fit phase; only the secondary constructor sets 1.
     */
    private var state = 0

    constructor(
        sheetRef: Ref.ObjectRef<*>,
        heightRatio: Float?,
        container: ViewGroup,
        parent: FrameLayout
    ) : this(container, parent, sheetRef, heightRatio) {
        state = 1
    }

    override fun run() {
        when (state) {
            0 -> {
                // Phase 1: shrink the container to fit below the parent's top inset
                val root = ViewInsetsUtils.getRootInsets(container)
                val topInset = root?.getInsets(1)?.top ?: 0
                val availableHeight = parent.height - topInset

                // Example: parent 800 with inset 50 gives 750, so a 900-high container is cut to
                // 750 and a 700-high one is kept.
                if (availableHeight > 0 && container.height > availableHeight) {
                    container.layoutParams.height = availableHeight
                    container.requestLayout()
                }

                container.post(SheetSlideRunnable(sheetRef, heightRatio, container, parent))
            }
            else -> {
                // Phase 2: Animate in bottom sheet
                val s = sheetRef.element
                // With both present, peek height is the smaller of the container height and parent
                // height times ratio, e.g. 800 × 0.5 = 400 against 750 gives 400.
                if (s == null || heightRatio == null) {
                    container.translationY = container.height.toFloat()
                    // Fall through to animation
                } else {
                    (s as BottomSheetBehavior<*>).setPeekHeight(min(
                        container.height, (parent.height * heightRatio).toInt()
                    ))

                    s.setState(4)
                    container.translationY = container.height.toFloat()
                }

                // Animates from an offset of one full height up to its laid-out position.
                container.animate().translationY(0f).setDuration(220)
                    .setInterpolator(DecelerateInterpolator()).start()
            }
        }
    }
}
