package com.selrotec

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class DetailGridLayoutManager(
    private val activity: NativeFilmRollDetailActivity,
    spanCount: Int
) : GridLayoutManager(activity, spanCount) {
    /**
     * While the activity is drag-selecting, both ends get at least spanCount of extra layout
     * space. Otherwise the default space stays.
     */
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        super.calculateExtraLayoutSpace(state, extraLayoutSpace)
        val dragSelecting = activity.dragSelecting
        if (dragSelecting) {
            val extraRows = spanCount.coerceAtLeast(0)
            extraLayoutSpace[0] = max(extraLayoutSpace[0], extraRows)
            extraLayoutSpace[1] = max(extraLayoutSpace[1], extraRows)
        }
    }
}
