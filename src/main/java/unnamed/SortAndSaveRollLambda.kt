/*
 * Merges the existing photos with newly added ones, sorts them by addedAt and writes the result
 * into the roll held by rollRef. The copy is stored back into rollRef before saving, so callers
 * sharing the ref see the persisted entity. The roll cache is then invalidated, and yield lets
 * other coroutines run.
 */
package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.selrotec.data.model.isPhotoTombstone
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.yield

class SortAndSaveRollLambda(
    private val photos: List<Photo>,
    private val extraPhotos: ArrayList<Photo>,
    private val gson: Gson,
    private val rollRef: Ref.ObjectRef<FilmRollEntity>,
    private val viewModel: FilmRollViewModel,
    private val rollId: String,
) {
    suspend fun invoke() {
        val sorted = (photos + extraPhotos).sortedWith(compareBy<Photo> { it.addedAt })
        val json = gson.toJson(sorted)
        val oldRoll = rollRef.element
        // Custom rolls without a cover take the first newly added photo; other rolls keep their cover
        val coverUrl = if (oldRoll.isCustom) {
            oldRoll.coverUrl ?: extraPhotos.firstOrNull()?.url
        } else {
            oldRoll.coverUrl
        }
        // Tombstoned photos stay in the JSON but are left out of the count.
        val count = sorted.count { !isPhotoTombstone(it) }
        rollRef.element = oldRoll.copy(photosJson = json, photoCount = count, coverUrl = coverUrl)
        viewModel.filmRepository.saveFilmRoll(rollRef.element)
        viewModel.invalidateRollCache(rollId)
        yield()
    }
}
