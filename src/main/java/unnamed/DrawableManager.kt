package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/**
 * Loads drawables, including vector and tinted ones, for any API level.
 */
object DrawableManager {
    @JvmStatic
    fun get(): DrawableManager = this

    fun getDrawable(context: Context, resId: Int): Drawable? = AppCompatResources.getDrawable(context, resId)
}
