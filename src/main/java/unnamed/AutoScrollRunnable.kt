package unnamed

import androidx.recyclerview.widget.GridLayoutManager

/** The next step of the gallery's auto-scroll cycle, for the attachment it was started in. */
class AutoScrollRunnable(
    val view: MediaStoreGalleryView,
    val step: Int,
    val generation: Int,
    val manager: GridLayoutManager,
) : Runnable {
    override fun run() {
        view.autoScrollStep(generation, step + 1)
    }
}
