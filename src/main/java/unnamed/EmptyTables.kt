package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.LocalOwnersProvider
import java.util.concurrent.Future
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * Shared empty tables and the small helpers R8 moved next to them.
 */
object EmptyTables {
    @JvmField
    val FLAG: Int = 0

    @JvmField
    val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls(0)

    @JvmField
    val emptyObjects: Array<Any?> = EMPTY_OBJECTS

    @JvmField
    val EMPTY_INTS: IntArray = IntArray(0)

    /** Fails unless offset and byteCount select a range inside an array of [size] bytes. */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if ((offset or byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    /** The value of a future that is already done. */
    @JvmStatic
    fun getDone(future: Future<*>): Any? = com.google.common.util.concurrent.Futures.getDone(future)

    /**
     * Sends one stored payment-SDK statistics record. The statistics server is no part of this
     * app, so no record is ever accepted and the records stay stored.
     */
    @JvmStatic
    fun isAllowed(context: Context, record: String): Boolean = false

    /** Runs [block] on [value] in [context], which keeps the caller's dispatcher. */
    suspend fun <V> runUndispatched(
        context: CoroutineContext,
        value: V,
        countOrElement: Any?,
        block: suspend (V) -> Any?
    ): Any? = withContext(context) { block(value) }

    /**
     * Gives [content] the back stack entry's lifecycle, view model store and saved state. Called
     * from compiled-form Compose code, so the composer is passed in and the composable runs through
     * a lambda invoked as Function2<Composer, Int, Unit>.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun provideEntryOwners(
        entry: NavBackStackEntry,
        saveableStateHolder: SaveableStateHolder,
        content: Any,
        composer: Composer,
        changed: Int
    ) {
        val body: @Composable () -> Unit = {
            entry.LocalOwnersProvider(saveableStateHolder, content as @Composable () -> Unit)
        }
        (body as Function2<Composer, Int, Unit>).invoke(composer, 0)
    }

    /**
     * Draws the sheet header: the logo, when there is one, centred in the band above the strips.
     * The band is 238.9 units high on the 2286-unit reference width and [scale] maps units to
     * pixels.
     */
    @JvmStatic
    fun drawHeader(canvas: Canvas, width: Float, scale: Float, logo: Bitmap?, typeface: Typeface?) {
        if (logo == null || logo.isRecycled || logo.width <= 0 || logo.height <= 0) return
        val bandHeight = 238.9f * scale
        val logoHeight = bandHeight * 0.5f
        val logoWidth = logoHeight * logo.width / logo.height
        val left = (width - logoWidth) / 2.0f
        val top = (bandHeight - logoHeight) / 2.0f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(logo, null, RectF(left, top, left + logoWidth, top + logoHeight), paint)
    }
}
