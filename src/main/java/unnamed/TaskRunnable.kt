package unnamed

/**
 * A posted task chosen by [kind]: 12 scrolls a gallery grid while a drag selection holds the
 * finger near its top or bottom edge; 15 is the font request reply of the androidx core library.
 */
class TaskRunnable(private val first: Any?, private val second: Any?, private val kind: Byte) : Runnable {
    override fun run() {
        if (kind.toInt() == 15) {
            throw UnsupportedOperationException("library-internal: RequestExecutor reply runnable")
        }
        val state = first as DragSelectionTouchListener
        val host = second as MediaStoreGalleryView
        // The task ends with the selection; reset() also removes it from the handler.
        if (!state.selecting) return
        val grid = host.gridView
        val edge = host.dp(EDGE_DP)
        val step = when {
            state.lastY < edge -> -host.dp(STEP_DP)
            state.lastY > grid.height - edge -> host.dp(STEP_DP)
            else -> 0
        }
        if (step != 0) grid.scrollBy(0, step)
        state.handler.postDelayed(this, FRAME_MS)
    }

    private companion object {
        const val EDGE_DP = 64
        const val STEP_DP = 12
        const val FRAME_MS = 16L
    }
}
