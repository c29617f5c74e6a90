package unnamed

import android.content.Context
import com.selrotec.data.model.Photo
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Resolves a shareable Uri for [photo] ([PhotoShareHelper.resolveImageSource]); [emptyMessage] names a missing image in the log. */
class ShareImageTask(
    private val context: Context,
    private val photo: Photo,
    private val emptyMessage: String,
    continuation: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = PhotoShareHelper.resolveImageSource(context, photo, emptyMessage)
}
