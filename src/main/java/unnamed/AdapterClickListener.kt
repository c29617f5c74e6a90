package unnamed

import android.view.View

/** Taps on a pager page's permission notice (0) or its button (1) ask again for photo access. */
class AdapterClickListener(val adapter: PhotoGridAdapter2, val kind: Byte) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = adapter.activity ?: return
        PhotoDetailAction(activity, 3).invoke()
    }
}
