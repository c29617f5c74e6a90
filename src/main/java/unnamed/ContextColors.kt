/*
 * Loads color state lists through AppCompatResources, which resolves them against the context's
 * theme.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import androidx.appcompat.content.res.AppCompatResources

object ContextColors {
    @JvmStatic
    fun getColorStateList(context: Context, resId: Int): ColorStateList? =
        AppCompatResources.getColorStateList(context, resId)
}
