/*
 * Runs SaveAlbumPhotoCoroutine on the IO dispatcher with the captured view model, photo, album
 * flag, texts, context and callback, passing null as its final argument.
 */
package unnamed

import android.content.Context
import com.selrotec.data.model.Photo

class PhotoOperationCoroutine(
    private val viewModel: FilmRollViewModel,
    private val photo: Photo,
    private val albumMode: Boolean,
    private val message: String,
    private val context: Context,
    private val title: String,
    private val callback: Function2<*, *, *>,
) {
    suspend fun run() {
        CoroutineBuilders.withContext(
            IoDispatcher.instance,
            SaveAlbumPhotoCoroutine(
                viewModel,
                photo,
                albumMode,
                message,
                context,
                title,
                callback,
                null,
            )
        )
    }
}
