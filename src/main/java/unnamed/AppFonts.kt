package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily

/** The app's base text face. */
object AppFonts {
    /** The Compose family built at start-up, null until one is loaded. */
    val fontFamily: FontFamily? get() = FontPolicy.fontMode

    fun base(context: Context): Typeface = FontPolicy.getRegularTypeface(context)

    fun baseTypeface(context: Context): Typeface = base(context)
}
