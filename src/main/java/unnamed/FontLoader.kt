package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Loads a bundled font; a font that cannot be read gives the bold default face. */
object FontLoader {
    fun load(context: Context, resId: Int): Typeface =
        runCatching { ResourcesCompat.getFont(context, resId) }.getOrNull() ?: Typeface.DEFAULT_BOLD
}
