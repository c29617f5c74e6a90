package unnamed

import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Loads the camera intro colours of the image at [uri] ([loadCameraIntroThumbnail]). */
class ListLoadTask(private val context: Context, private val uri: String, continuation: Continuation<*>?) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = loadCameraIntroThumbnail(context, uri)
}
