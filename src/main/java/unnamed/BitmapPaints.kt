package unnamed

import android.graphics.Paint

object BitmapPaints {
    /** Shared paint that filters scaled bitmaps. */
    @JvmField
    val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
}
