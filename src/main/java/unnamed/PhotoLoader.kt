package unnamed

import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo

/** Gives the photo detail screen its roll's photos and rebinds a page after a failed load. */
class PhotoLoader(private val activity: NativePhotoDetailActivity) {

    /** The roll's photos as the grid shows them, without deleted ones. */
    fun photosOf(roll: FilmRollEntity): List<Photo> = FilmRollViewModel.displayPhotosOf(roll)

    /** Loads [photo] into the page held by [holder] again. */
    fun bind(holder: PhotoViewHolder2, photo: Photo) {
        val index = activity.adapter.photos.indexOfFirst { it.id == photo.id }
        if (index >= 0) activity.adapter.notifyItemChanged(index)
    }
}
