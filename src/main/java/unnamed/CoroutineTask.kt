package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.selrotec.data.model.Photo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A coroutine body chosen by [kind]: 14 runs a block each time a lifecycle reaches a state, any
 * other kind downloads prefetched photos into the detail cache.
 */
class CoroutineTask private constructor(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    /** Runs [block] while [lifecycle] is at least in [state], restarting it each time. */
    constructor(
        lifecycle: androidx.lifecycle.Lifecycle,
        state: Lifecycle.State,
        block: suspend CoroutineScope.() -> Unit,
        continuation: Any?,
        kind: Byte,
    ) : this(lifecycle, state, block, kind)

    /** Downloads each photo of [items] from its signed URL in [signedUrls] (keyed by cloud key). */
    constructor(
        items: List<Pair<Photo, String>>,
        signedUrls: Map<String, String>,
        viewModel: FilmRollViewModel,
        continuation: Any?,
    ) : this(first = items, second = signedUrls, third = viewModel, kind = 0)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind.toInt() == 14) {
            (first as androidx.lifecycle.Lifecycle).repeatOnLifecycle(
                second as Lifecycle.State,
                third as suspend CoroutineScope.() -> Unit
            )
            return
        }
        val items = first as List<Pair<Photo, String>>
        val signedUrls = second as Map<String, String>
        val viewModel = third as FilmRollViewModel
        withContext(Dispatchers.IO) {
            for ((photo, key) in items) {
                val url = signedUrls[key] ?: continue
                // A photo already cached by another path is not fetched again.
                if (ImageCache.findCachedFile(viewModel.context, photo.id, ImageSize.DETAIL_2048) != null) continue
                photoDeleteCoroutine(0, viewModel, photo, url)
            }
        }
    }
}
