package unnamed

import android.graphics.Bitmap
import android.widget.ImageView
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo

/**
 * Posted to a view once its content is set. Kind 4: the receipt preview [target] (an ImageView)
 * takes the height that shows [value] (its bitmap) at the view's laid-out width; [index] is the
 * receipt's film index, which the height does not depend on. Kind 5: the photo screen's turn of
 * [value] (its photo) to [index] degrees is saved, and 旋转 takes taps again.
 */
class DispatchRunnable3(private val target: Any, private val value: Any?, private val index: Any?, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 5) {
            val activity = target as NativePhotoDetailActivity
            val photo = value as Photo
            if (activity.rotatingPhotoId != photo.id) return
            activity.rotatingPhotoId = null
            activity.pendingRotationPhotoId = photo.id
            activity.updatePhoto((activity.photos.firstOrNull { it.id == photo.id } ?: photo).copy(rotation = index as Int))
            activity.refreshRotationUi()
            return
        }
        val view = target as ImageView
        val bitmap = value as Bitmap
        if (view.width <= 0 || bitmap.width <= 0) return
        view.layoutParams = view.layoutParams.apply { height = view.width * bitmap.height / bitmap.width }
    }
}
