package unnamed

import androidx.core.content.res.ResourcesCompat
import com.selrotec.NativePendingOrderDetailActivity

/** A deferred action that hands an int value to a target chosen by variant. */
class DeferredAction(val target: Any?, val value: Int, val variant: Byte) : Runnable {
    /**
     * value means something different per variant: a position, a vertical scroll offset, or a
     * failure reason code.
     */
    override fun run() {
        when (variant.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: PositionTarget.setPosition")
            // This scrolls to absolute y = value, with x fixed at 0.
            1 -> (target as NativePendingOrderDetailActivity).scrollView.scrollTo(0, value)
            else -> (target as ResourcesCompat.FontCallback).onFontRetrievalFailed(value)
        }
    }
}
