package unnamed

import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.load

/** The preview page model under the names the roll screen's collectors use; fields by position. */
typealias PhotoPageModel = PhotoViewHolder

val PhotoViewHolder.anchorView: ImageView get() = image
val PhotoViewHolder.imageView: ImageView get() = image
val PhotoViewHolder.placeholder: Drawable? get() = drawable
val PhotoViewHolder.caption: String? get() = savedTitle
val PhotoViewHolder.subtitle: String? get() = dbTitle
val PhotoViewHolder.title: String? get() = dbDate
val PhotoViewHolder.summary: String? get() = dbCaption
val PhotoViewHolder.creator: String? get() = dbLocation
val PhotoViewHolder.info: String? get() = dbState
val PhotoViewHolder.onAction: (Any?) -> Any? get() = onTitleResolved
val PhotoViewHolder.onOpen: (Any?) -> Unit get() = updateTitle
val PhotoViewHolder.onEdit: (Any?) -> Unit get() = updateLocation
val PhotoViewHolder.onRemove: (Any?) -> Unit get() = onUpdateCaption
val PhotoViewHolder.onDismiss: (Any?) -> Unit get() = updateDate

/** The page the popup shows now, null before it is shown. */
internal val ActionPopup.currentPage: Presentation? get() = presentation

internal val Presentation.imageView: ImageView get() = previewImage

internal var Presentation.model: PhotoViewHolder
    get() = request
    set(value) {
        request = value
    }

/** Loads the page's photo into [view] at about [width] x [height], over the grid image it grew from. */
fun ActionPopup.loadImage(view: ImageView, model: PhotoViewHolder, width: Int, height: Int) {
    view.load(model.photo.url) {
        size(width, height)
        placeholder(model.drawable)
    }
}
