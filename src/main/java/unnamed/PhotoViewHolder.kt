package unnamed

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.selrotec.data.model.Photo

/**
 * What the long-press preview of a roll photo shows ([ActionPopup]): the photo, the grid image it
 * grew from and that image's drawable, the preview title, the roll's saved texts for the photo at
 * the time the preview opened, and the preview's edit callbacks.
 */
data class PhotoViewHolder(
    val photo: Photo,
    val image: ImageView,
    val drawable: Drawable?,
    val savedTitle: String?,
    val dbTitle: String?,
    val dbDate: String?,
    val dbCaption: String?,
    val dbLocation: String?,
    val dbState: String?,
    val onTitleResolved: (Any?) -> Any?,
    val updateTitle: (Any?) -> Unit,
    val updateLocation: (Any?) -> Unit,
    val onUpdateCaption: (Any?) -> Unit,
    val updateDate: (Any?) -> Unit,
)
