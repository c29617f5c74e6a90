package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Bundled font resources. */
object FontResources {
    /** The font [resId], or null when it cannot be loaded. */
    fun loadFont(context: Context, resId: Int): Typeface? = try {
        ResourcesCompat.getFont(context, resId)
    } catch (e: Exception) {
        null
    }
}
