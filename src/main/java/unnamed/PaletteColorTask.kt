package unnamed

import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The palette swatches of the image at [data] ([CoilBitmapColorLoader]); empty when it can't be loaded. */
class PaletteColorTask(private val context: Context, private val data: String, continuation: Continuation<*>?) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = CoilBitmapColorLoader(context, data).load().first
}
