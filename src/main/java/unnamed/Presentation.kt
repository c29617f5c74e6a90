/*
 * Groups a replaceable photo view holder with the overlay, preview card, preview image and menu
 * views.
 */
package unnamed

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

internal data class Presentation(
    var request: PhotoViewHolder,
    val overlay: FrameLayout,
    val previewCard: FrameLayout,
    val previewImage: ImageView,
    val menu: LinearLayout,
)
