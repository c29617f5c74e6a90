package unnamed

import android.content.Context
import android.graphics.Bitmap
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Saves [bitmap] to the album ([BitmapExport]) and returns whether it worked; [onResult], when
 * given, gets that answer on the main thread.
 */
class BitmapTask private constructor(
    private val context: Context,
    private val bitmap: Bitmap,
    private val onResult: Function1<Boolean, Any?>?,
) : suspend (CoroutineScope) -> Any? {

    constructor(context: Context, bitmap: Bitmap, continuation: Continuation<*>?, kind: Int) : this(context, bitmap, null)

    @Suppress("UNCHECKED_CAST")
    constructor(context: Context, bitmap: Bitmap, onResult: Function1<*, *>?, continuation: Continuation<*>?) :
        this(context, bitmap, onResult as Function1<Boolean, Any?>?)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val saved = BitmapExport.save(bitmap, context)
        onResult?.let { callback -> withContext(MainDispatchers.main) { callback(saved) } }
        return saved
    }
}
