package unnamed

import android.view.View
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo

/** When a pager page's image fails on every source, tells the user on the page. */
class DetailBindCallback(
    val holder: PhotoViewHolder2,
    val photo: Photo,
    val adapter: PhotoGridAdapter2,
    val activity: NativePhotoDetailActivity?,
    val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        if (holder.photoId != photo.id) return
        holder.progressBar.visibility = View.GONE
        if (holder.image.drawable == null) {
            holder.label.text = "图片加载失败"
            holder.label.visibility = View.VISIBLE
        }
    }
}
