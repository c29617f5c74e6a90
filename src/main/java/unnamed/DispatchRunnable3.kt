package unnamed

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Posted to a view once its content is set. Kind 4: the receipt preview [target] (an ImageView)
 * takes the height that shows [value] (its bitmap) at the view's laid-out width; [index] is the
 * receipt's film index, which the height does not depend on.
 */
class DispatchRunnable3(private val target: Any, private val value: Any?, private val index: Any?, private val kind: Int) : Runnable {
    override fun run() {
        val view = target as ImageView
        val bitmap = value as Bitmap
        if (view.width <= 0 || bitmap.width <= 0) return
        view.layoutParams = view.layoutParams.apply { height = view.width * bitmap.height / bitmap.width }
    }
}
