package unnamed

import com.selrotec.data.model.Photo

/** Binds a pager page to its photo again, if the page still shows it. */
class HolderPhotoLambda(val holder: PhotoViewHolder2, val photo: Photo, val adapter: PhotoGridAdapter2, val kind: Byte) : () -> Unit {
    override fun invoke() {
        if (holder.photoId != photo.id) return
        val position = adapter.photos.indexOfFirst { it.id == photo.id }
        if (position >= 0) adapter.bindItem(holder, position)
    }
}
