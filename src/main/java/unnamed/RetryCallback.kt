package unnamed

import android.widget.ImageView
import java.io.File

/**
 * After a better slot thumbnail was written, binds the view again so it picks the file up, if the
 * view still shows this bind; reports a failed write instead.
 */
class RetryCallback(
    val token: Long,
    val runtime: BindIntent,
    val request: ResolvedBind,
    val view: ImageView,
    val onWarmerJobFailed: ((Any?) -> Unit)?,
) : (File?) -> Unit {
    override fun invoke(file: File?) {
        if (file == null) {
            onWarmerJobFailed?.invoke(runtime.photoId)
            return
        }
        if (PhotoImageBinder.isCurrentBind(view, runtime, token, request)) {
            PhotoImageBinder.bind(view, runtime.copy(keepCurrentDrawable = true))
        }
    }
}
