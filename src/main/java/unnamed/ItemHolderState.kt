/*
 * Handles a horizontal swipe on a row in three steps. Interception uses touch slop and the
 * dominant axis to tell a drag from a tap or a vertical scroll. onTouchEvent then moves the card
 * within the reveal width. On release the card snaps open or shut at the halfway point, and the
 * adapter's record of its single open row is updated.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.math.abs

/**
 * One roll row of the home list: the card over a delete button that a swipe to the left reveals.
 * The adapter keeps at most one row open ([FilmRollHomeAdapter.currentCoverHolder]).
 */
@SuppressLint("ViewConstructor")
class ItemHolderState(val host: HomeRollListView, context: Context) : FrameLayout(context) {
    val cardView = FilmRollCardView(host, context)
    private val deleteButton = TextView(context)
    var boundRoll: FilmRollEntity? = null
    /** True while the delete button is revealed. */
    var selected = false
        @JvmName("isCoverOpen") get
        @JvmName("setCoverOpen") set
    /**
     * The reveal is 88 dp wide, while the delete button is 8 dp narrower. This leaves a gap
     * between the button and the edge of the opened card.
     */
    private val revealWidth = host.dp(88)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    /**
     * dragging is set only after a move passes the slop and is more horizontal than vertical. It
     * decides both whether touches are intercepted and whether onTouchEvent handles them.
     */
    private var dragging = false

    init {
        // In RecyclerView.LayoutParams, -1 is match parent width and -2 is wrap content height.
        layoutParams = RecyclerView.LayoutParams(-1, -2).apply { topMargin = host.dp(12); leftMargin = host.dp(16); rightMargin = host.dp(16) }
        deleteButton.text = "删除"
        deleteButton.textSize = 15f
        deleteButton.gravity = Gravity.CENTER
        deleteButton.setTextColor(0xFFFFFFFF.toInt())
        deleteButton.background = HomeRollListView.roundedBackground(0xFFE5484D.toInt(), host.dp(12), 0, 0)
        deleteButton.setOnClickListener(ClickHandler2(this, host, 8))
        addView(deleteButton, LayoutParams(revealWidth - host.dp(8), LayoutParams.MATCH_PARENT, Gravity.END))
        // The card is added after the button, so it draws on top and hides the button until slid
        // aside.
        addView(cardView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Moves the card to [fraction] of the reveal width (0 closed, 1 open). */
    fun animateCover(fraction: Float, animate: Boolean) {
        // For example, a fraction of 0.5 with an 88 dp reveal gives a translation of -44 dp.
        // Fractions outside 0..1 are clamped first.
        val target = -revealWidth * fraction.coerceIn(0f, 1f)
        // Cancelling first stops a running slide from overwriting the new target.
        cardView.animate().cancel()
        if (animate) cardView.animate().translationX(target).setDuration(180L).start() else cardView.translationX = target
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each gesture starts from the card's current offset. Dragging an already open row
                // therefore continues from -revealWidth instead of jumping back.
                downX = ev.x; downY = ev.y; startTranslation = cardView.translationX; dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                // For example, with a 16 px slop, a move of 20 px sideways and 5 px down starts a
                // drag. A move of 5 px sideways and 20 px down is left to the list to scroll.
                if (!dragging && abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
                    dragging = true
                    // Once the swipe has begun, this stops the list from taking the gesture over
                    // for vertical scrolling.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        // Returning true takes the rest of the gesture away from the card's children, which then
        // receive ACTION_CANCEL.
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no drag in progress, taps fall back to normal FrameLayout handling.
        if (!dragging) return super.onTouchEvent(event)
        when (event.actionMasked) {
            // The offset is clamped between -revealWidth and 0. The card never moves right or
            // slides past the button.
            MotionEvent.ACTION_MOVE -> cardView.translationX = (startTranslation + event.x - downX).coerceIn(-revealWidth.toFloat(), 0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // The row snaps at the halfway point. With an 88 dp reveal, a release at -50 dp
                // opens the row and a release at -40 dp closes it.
                val open = cardView.translationX < -revealWidth / 2f
                selected = open
                animateCover(if (open) 1f else 0f, true)
                val adapter = host.rollAdapter
                if (open) {
                    // Opening this row closes the one open before.
                    adapter.currentCoverHolder?.takeIf { it !== this }?.let { it.selected = false; it.animateCover(0f, true) }
                    adapter.currentCoverHolder = this
                } else if (adapter.currentCoverHolder === this) {
                    // The record is cleared only if it points to this row, since another row may
                    // already be the open one.
                    adapter.currentCoverHolder = null
                }
            }
        }
        // Consumes every event of the drag.
        return true
    }
}
