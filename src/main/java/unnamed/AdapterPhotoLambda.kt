package unnamed

import com.selrotec.data.model.Photo

/** Asks the pager to rebind the page of [photo]. */
class AdapterPhotoLambda(val adapter: PhotoGridAdapter2, val photo: Photo, val kind: Byte) : () -> Unit {
    override fun invoke() {
        val position = adapter.photos.indexOfFirst { it.id == photo.id }
        if (position >= 0) adapter.notifyItemChanged(position)
    }
}
