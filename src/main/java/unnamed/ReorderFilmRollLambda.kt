/*
 * Applies a requested photo order to a stored film roll while holding the view model's mutex, so
 * the whole read-modify-write runs without interleaving with other holders of that lock. It reads
 * the roll and rebuilds the photo list with the requested ids first and the rest after. It removes
 * duplicates, then chooses the sort string for returned photos and the detail order. Finally it
 * saves the roll, invalidates its cache entry and asks the syncer to sync it.
 */
package unnamed

import android.util.Log
import com.selrotec.data.model.Photo
import com.selrotec.data.model.isPhotoTombstone
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.sync.withLock

class ReorderFilmRollLambda(
    private val viewModel: FilmRollViewModel,
    private val rollId: String,
    private val photoIdList: List<String>
) {
    suspend fun reorder() {
        viewModel.eventChannel.withLock {
            // A missing roll ends the reorder with nothing saved; the return also releases the
            // lock.
            val filmRoll = viewModel.filmRepository.getFilmRollByIdSuspend(rollId) ?: return
            // A reorder made only of returned photos leaves the stored photo list untouched.
            val onlyReturnIds = photoIdList.isNotEmpty() && photoIdList.all { it.startsWith("return-") }
            // A parse failure or a null result is treated as an empty photo list.
            val existingPhotos = try {
                Gson().fromJson<List<Photo>>(filmRoll.photosJson, object : TypeToken<List<Photo>>() {}.type) ?: emptyList()
            } catch (e: Exception) {
                Log.e("ViewModel", "❌ [REORDER] Failed to parse photos", e)
                emptyList()
            }
            val photoMap = existingPhotos.associateBy { it.id }
            // Duplicate ids keep their first position and unknown ids are skipped: for request [b,
            // a, b] over stored photos a, b, c, the result is b, a, c.
            val orderedIds = photoIdList.distinct()
            val finalPhotos = mutableListOf<Photo>()
            orderedIds.forEach { id -> photoMap[id]?.let { finalPhotos.add(it) } }
            val inList = orderedIds.toSet()
            // Photos not named in the request keep their stored order after the named ones.
            existingPhotos.forEach { photo -> if (photo.id !in inList) finalPhotos.add(photo) }
            val dedupedPhotos = CloudPhotoSync.dedupeByIdAndKey(finalPhotos)
            val priorReturnIds = viewModel.parseReturnedPhotoIds(filmRoll)
            // Custom rolls sorted by date taken or date added keep their sort string and detail
            // order unchanged.
            val keepDatePickerOrder = filmRoll.isCustom && (
                filmRoll.photoSortOrder == "dateTaken" || filmRoll.photoSortOrder == "dateAdded"
            )
            val returnDragOrder = photoIdList.filter { it.startsWith("return-") }
            val nextPhotoSortOrder: String?
            when {
                keepDatePickerOrder -> nextPhotoSortOrder = filmRoll.photoSortOrder
                priorReturnIds.isEmpty() -> nextPhotoSortOrder = filmRoll.photoSortOrder
                returnDragOrder.isNotEmpty() -> {
                    // Dragged returned ids come first in drag order, followed by the remaining
                    // prior ones: prior [return-1, return-2, return-3] and drag [return-3,
                    // return-1] give "return-3,return-1,return-2".
                    val draggedSet = returnDragOrder.filter { it in priorReturnIds }
                    nextPhotoSortOrder = if (draggedSet.isEmpty()) {
                        filmRoll.photoSortOrder
                    } else {
                        val tail = priorReturnIds.filter { it !in draggedSet }
                        (draggedSet + tail).joinToString(",")
                    }
                }
                else -> nextPhotoSortOrder = filmRoll.photoSortOrder
            }
            val detailPhotoOrderJson = if (keepDatePickerOrder) {
                filmRoll.detailPhotoOrderJson
            } else {
                // Stores the deduplicated request, including any return- ids.
                viewModel.gson.toJson(orderedIds)
            }
            // A request made only of returned ids keeps the stored photos and count; otherwise the
            // count excludes tombstoned photos.
            val updated = filmRoll.copy(
                photosJson = if (onlyReturnIds) filmRoll.photosJson else Gson().toJson(dedupedPhotos),
                photoCount = if (onlyReturnIds) filmRoll.photoCount else dedupedPhotos.count { !it.isPhotoTombstone() },
                photoSortOrder = nextPhotoSortOrder,
                detailPhotoOrderJson = detailPhotoOrderJson,
            )
            viewModel.filmRepository.saveFilmRoll(updated)
            viewModel.invalidateRollCache(rollId)
            viewModel.rollSyncer.syncRoll(rollId)
            if (onlyReturnIds) {
                Log.d(
                    "ViewModel",
                    "✅ [REORDER_SAVED_RETURN] rollId=${rollId.take(8)}… photoSortOrder head=${photoIdList.take(3).joinToString(transform = FilmRollDbFunction(21))} detailLen=${detailPhotoOrderJson?.length ?: 0}",
                )
            } else {
                val localHead = dedupedPhotos.take(3).map { it.id.take(8) }
                Log.d(
                    "ViewModel",
                    "✅ [REORDER_SAVED] rollId=${rollId.take(8)}… local=${dedupedPhotos.size} returnSort=${nextPhotoSortOrder?.take(80)}… detailLen=${detailPhotoOrderJson?.length ?: 0} headLocal=${localHead.joinToString(",")}",
                )
            }
        }
    }
}
