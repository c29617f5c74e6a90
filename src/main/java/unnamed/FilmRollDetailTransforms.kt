package unnamed

import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import kotlinx.coroutines.flow.Flow

/*
 * The combine steps of the roll detail screen's state collection ([FilmRollRefreshTask]).
 */

/** A flow passed through unchanged into the screen's combined state. */
class DerivedFlow<T>(source: Flow<T>, @Suppress("UNUSED_PARAMETER") kind: Int) : Flow<T> by source

/** Pairs the latest values of two flows. */
class FlowValueTransform(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    @Suppress("UNUSED_PARAMETER") arity: Int,
) : suspend (Any?, Any?) -> Any? {
    override suspend fun invoke(first: Any?, second: Any?): Any? = Pair(first, second)
}

/**
 * Builds the roll screen's state from the refresh counter, the rolls, the roll's photos with
 * their display URLs, the sync flag and the Baidu login: the shown roll is the one with the
 * screen's roll id (null once it is gone). The display URLs serve as the session URLs; URL maps
 * the view model does not hold stay empty, so those photos load from their own URLs.
 */
class FilmRollDetailTransform(
    private val activity: NativeFilmRollDetailActivity,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (Any?, Any?, Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(refresh: Any?, rolls: Any?, photos: Any?, syncing: Any?, authenticated: Any?): Any? {
        val roll = (rolls as List<FilmRollEntity>?)?.firstOrNull { it.id == activity.rollId }
        val displayUrls = ((photos as? Pair<*, *>)?.second as? Map<String, String>).orEmpty()
        return NativeFilmRollState(
            roll = roll,
            cloudThumbUrls = emptyMap(),
            cloudDetailUrls = emptyMap(),
            sessionUrls = displayUrls,
            detailHighUrls = emptyMap(),
            isBaiduAuthenticated = authenticated == true,
        )
    }
}

/** Any change of the connection or the camera list only asks the header to redraw. */
class CameraStateTransform(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (Any?, Any?) -> Any? {
    override suspend fun invoke(connected: Any?, cameras: Any?): Any? = Unit
}

/**
 * The per-photo texts the swipe preview refreshes from, keyed by photo id: the file name as the
 * title, the source's display name and the shooting notes.
 */
class PhotoStateTransform(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(photos: Any?, selection: Any?, display: Any?): Any? {
        val list = (photos as List<Photo>?).orEmpty()
        val titles = list.associate { it.id to it.fileName.ifBlank { null } }
        val names = list.associate { it.id to it.fingerprintDisplayName }
        val infos = list.associate { it.id to it.shootingNotes }
        return Triple(titles, names, infos)
    }
}
