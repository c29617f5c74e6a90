package unnamed

import android.content.Context
import android.graphics.Typeface

/** The app's base text face. */
object AppFonts {
    fun base(context: Context): Typeface = FontPolicy.getRegularTypeface(context)

    fun baseTypeface(context: Context): Typeface = base(context)
}
