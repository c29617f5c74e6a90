package unnamed

import android.graphics.Typeface
import androidx.annotation.RequiresApi

/** Weighted typeface creation, available from API 28. */
@RequiresApi(28)
object TypefaceApi28 {
    fun createWithWeight(family: Typeface, weight: Int): Typeface = Typeface.create(family, weight, false)
}
