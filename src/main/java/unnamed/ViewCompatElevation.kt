/*
 * Static, Java-callable accessors that read and write a view's elevation directly.
 */
package unnamed

import android.view.View

object ViewCompatElevation {
    @JvmStatic
    fun getElevation(view: View): Float = view.elevation

    @JvmStatic
    fun setElevation(view: View, elevation: Float) {
        view.elevation = elevation
    }
}
