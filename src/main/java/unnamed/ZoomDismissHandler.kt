package unnamed

import android.view.View

/** A page swiped away while not zoomed closes the photo detail; the page then rests again. */
class ZoomDismissHandler(val renderer: (Any?) -> Any, val holder: PhotoViewHolder2, val reload: () -> Unit, val decoder: () -> Any?) : (View) -> Unit {
    override fun invoke(view: View) {
        decoder()
        holder.needsReset = true
    }
}
