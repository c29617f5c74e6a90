/*
 * Wraps ViewGroup.suppressLayout, which callers may use only on API 29 or higher.
 */
package unnamed

import android.view.ViewGroup
import androidx.annotation.RequiresApi

object ApiCompat2 {
    @RequiresApi(29)
    @JvmStatic
    fun suppressGroupLayout(viewGroup: ViewGroup, suppress: Boolean) = viewGroup.suppressLayout(suppress)
}
