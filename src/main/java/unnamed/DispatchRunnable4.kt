/*
 * Runs deferred UI work for cards and popups. Each constructor fixes the kind byte, and run()
 * casts the five untyped slots back by position. Kind 1 splits a card's title and country onto two
 * lines when they don't fit on one line. Kind 2 animates a popup's expanded layout from the
 * on-screen bounds of its source view. Both kinds first check that the card or popup still refers
 * to the same data, and both stop while the target view has no size yet. Other kinds throw
 * UnsupportedOperationException.
 */
package unnamed

import android.os.Trace
import android.text.Layout
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.selrotec.data.local.entity.FilmRollEntity

/** Runs one of several posted tasks, selected by [kind]. */
class DispatchRunnable4(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val fourth: Any,
    private val fifth: Any,
    private val kind: Byte
) : Runnable {

    /**
     * Puts title in the third slot and listView in the fourth, the order in which branch 1 reads
     * them back.
     */
    constructor(
        holder: FilmRollCardView,
        entity: FilmRollEntity,
        listView: HomeRollListView,
        title: String,
        country: String
    ) : this(holder, entity, title, listView, country, 1)

    constructor(
        tracer: Any,
        tag: String,
        operation: Function0<*>,
        liveData: Any,
        completer: Any
    ) : this(tracer, operation, tag, liveData, completer, 3)

    override fun run() {
        when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: BasicText_androidKt.c")
            1 -> {
                val holder = first as FilmRollCardView
                val entity = second as FilmRollEntity
                val renderer = (fourth as HomeRollListView).fontStyler
                val title = third as String
                val country = fifth as String
                // The card may now show another roll, so comparing its last bound id with this
                // entity's id skips stale work.
                if (holder.lastEntityId == entity.id) {
                    val textView = holder.titleView
                    val titleWidth = textView.width
                    // A zero width means the view isn't laid out yet, so nothing can be measured
                    // and the current text stays.
                    if (titleWidth <= 0) return
                    val styleBold = FontWeight2.Semibold
                    val twoLineTitle = title + " " + country
                    // Measures the semibold title and country joined by a space as one unbroken
                    // line. For example, 340 px against a 300 px view is too wide, so the text is
                    // reset with a line break; 280 px leaves the existing text.
                    val singleLineWidth = Layout.getDesiredWidth(renderer.buildSpannedText(twoLineTitle, styleBold), textView.paint)
                    if (singleLineWidth > titleWidth) {
                        renderer.setStyledText(textView, title + "\n" + country, styleBold)
                    }
                }
            }
            2 -> {
                val popup = first as ActionPopup
                val overlay = second as FrameLayout
                val layoutExpanded = third as FrameLayout
                val container = fourth as RotatableImageView2
                val dialogView = fifth as LinearLayout
                val fromState = popup.state
                // Identity check on the overlay: if the popup's state is gone or now holds another
                // overlay, this posted task does nothing.
                if (fromState != null && fromState.overlay === overlay) {
                    if (layoutExpanded.width <= 0 || layoutExpanded.height <= 0) return
                    val startRect = ActionPopup.screenRect(container)
                    // Without either screen rectangle there is nothing to animate from or to, so
                    // the content is shown in its final state.
                    if (startRect == null) {
                        ActionPopup.showWithoutAnimation(layoutExpanded, dialogView)
                    } else {
                        val endRect = ActionPopup.screenRect(layoutExpanded)
                        if (endRect == null) {
                            ActionPopup.showWithoutAnimation(layoutExpanded, dialogView)
                        } else {
                            // The scale starts at the source-to-target size ratio, clamped to
                            // 0.08..1. A 40 px source over a 400 px layout starts at 0.1, a 20 px
                            // source at 0.08, and a source wider than the layout at 1.
                            val scaleX = (startRect.width().toFloat() / endRect.width()).coerceIn(0.08f, 1f)
                            val scaleY = (startRect.height().toFloat() / endRect.height()).coerceIn(0.08f, 1f)
                            // These offsets place the layout's top-left where the source's
                            // top-left is on screen; the animation below brings them back to zero.
                            layoutExpanded.translationX = (startRect.left - endRect.left).toFloat()
                            layoutExpanded.translationY = (startRect.top - endRect.top).toFloat()
                            layoutExpanded.scaleX = scaleX
                            layoutExpanded.scaleY = scaleY
                            layoutExpanded.alpha = 1f
                            layoutExpanded.animate()
                                .translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
                                .setDuration(260L).setInterpolator(DecelerateInterpolator(1.7f)).start()
                            // The dialog content fades and slides in after a 90 ms delay for 190
                            // ms, ending 20 ms after the 260 ms layout animation.
                            dialogView.animate()
                                .alpha(1f).translationY(0f)
                                .setStartDelay(90L).setDuration(190L).setInterpolator(DecelerateInterpolator()).start()
                        }
                    }
                }
            }
            else -> throw UnsupportedOperationException("library-internal: androidx.work OperationKt.launchOperation")
        }
    }
}
