package unnamed

import android.view.View
import com.selrotec.data.model.Photo

/** When a grid cell's image cannot be loaded from any source, shows the cell's placeholder. */
class SubmitResult2(val holder: PhotoViewHolder3, val photo: Photo, val adapter: PhotoGridAdapter, val targetWidth: Int) : () -> Unit {
    override fun invoke() {
        if (holder.boundPhotoId != photo.id) return
        holder.overlayView.setBackgroundColor(holder.placeholderColor)
        holder.overlayView.visibility = View.VISIBLE
    }
}
