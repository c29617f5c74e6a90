/*
 * Deletes one photo from a film roll, or hides a returned photo, and saves the changed roll
 * through the view model's repository. For an ordinary photo it parses the roll's photo JSON and
 * filters the target out through FilmRollViewModel.filterPhotos, using the tombstone flag from
 * shouldUseTombstone. It then recomputes the photo count, the cover and the half-frame split
 * state, and saves the roll. After the save it removes files and cache entries, updates view-model
 * state and reports the deletion to the syncer. Ids starting with "return-" are instead added to
 * the roll's hidden return list, plus a return tombstone when tombstones apply, and a push is
 * scheduled if the roll ends up PENDING_PUSH.
 */
package unnamed

import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.HalfFrameSplitState
import com.selrotec.data.model.HalfFrameSplitStateHelper
import com.selrotec.data.model.Photo
import com.selrotec.data.model.isPhotoTombstone
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DeletePhotoLambda(
    private val rollId: String,
    private val photoId: String,
    private val viewModel: FilmRollViewModel,
) {
    suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        val syncEngine: RollSyncer = viewModel.rollSyncer
        val context = viewModel.context
        val repository = viewModel.filmRepository
        Log.d("ViewModel", "🗑️ [DELETE] 开始删除照片: rollId=$rollId, photoId=$photoId")
        val roll = repository.getFilmRollByIdSuspend(rollId)
        // If the roll is missing, nothing is saved, cleaned up or synced.
        if (roll == null) {
            Log.w("ViewModel", "⚠️ [DELETE] Roll not found: $rollId")
            return
        }
        // Ids with the "return-" prefix are returned photos and go to the else branch.
        if (!photoId.startsWith("return-")) {
            Log.d("ViewModel", "📊 [DELETE] 当前 roll 照片数量: ${roll.photoCount}")
            // Null or unparseable JSON yields an empty list, so the lookup below finds nothing and
            // the method returns without saving.
            var existingPhotos = try {
                val gson = Gson()
                val type = object : TypeToken<List<Photo>>() {}.type
                gson.fromJson<List<Photo>>(roll.photosJson, type) ?: emptyList()
            } catch (e: Exception) {
                Log.e("ViewModel", "❌ [DELETE] Failed to parse existing photos", e)
                emptyList()
            }
            // Entries that are already tombstoned never match, so deleting the same photo twice
            // changes nothing.
            val targetPhoto = existingPhotos.find { it.id == photoId && !isPhotoTombstone(it) }
            if (targetPhoto == null) {
                Log.w("ViewModel", "⚠️ [DELETE] 未找到照片，不更新: photoId=$photoId")
                return
            }
            val useTombstone = viewModel.shouldUseTombstone(roll)
            existingPhotos = FilmRollViewModel.filterPhotos(
                existingPhotos = existingPhotos,
                photoIds = setOf(photoId),
                useTombstone = useTombstone,
            )
            // The count and the cover fallback use only visible photos, while the saved JSON keeps
            // everything filterPhotos returned, tombstones included.
            val visiblePhotos = existingPhotos.filter { !isPhotoTombstone(it) }
            val json = Gson().toJson(existingPhotos)
            var fallbackCoverUrl = roll.coverUrl
            // The cover changes only when it points at the deleted photo's url or thumbnail. The
            // fallback order is the film model's cover, then the first visible photo's thumbnail,
            // then its url, otherwise null.
            if (roll.coverUrl == targetPhoto.url || roll.coverUrl == targetPhoto.thumbnail) {
                val baseModel = roll.modelId?.let { modelId ->
                    viewModel.filmModels.value.firstOrNull { it.id == modelId }
                }
                fallbackCoverUrl = baseModel?.coverUrl ?: visiblePhotos.firstOrNull()?.thumbnail ?: visiblePhotos.firstOrNull()?.url
            }
            val gson = Gson()
            var updatedHalfFrameSplitStateJson = roll.halfFrameSplitStateJson
            if (!roll.halfFrameSplitStateJson.isNullOrBlank()) {
                // A split state that cannot be parsed counts as not applied, so the stored JSON
                // stays as it was.
                val splitState = try {
                    gson.fromJson(roll.halfFrameSplitStateJson, HalfFrameSplitState::class.java)
                } catch (e: Exception) {
                    null
                }
                if (splitState?.isSplitApplied == true) {
                    val updatedSplitState = HalfFrameSplitStateHelper.updatedAfterDeletion(
                        state = splitState,
                        removedPhoto = targetPhoto,
                        remainingPhotos = visiblePhotos,
                    )
                    // If the helper returns null, the stored split state is cleared.
                    updatedHalfFrameSplitStateJson = updatedSplitState?.let { gson.toJson(it) }
                }
            }
            val updatedRoll = roll.copy(
                photosJson = json,
                photoCount = visiblePhotos.size,
                coverUrl = fallbackCoverUrl,
                halfFrameSplitStateJson = updatedHalfFrameSplitStateJson,
                syncStatus = if (useTombstone && roll.syncStatus != "PENDING_DELETE") "PENDING_PUSH" else roll.syncStatus,
            )
            repository.saveFilmRoll(updatedRoll)
            viewModel.invalidateRollCache(rollId)
            PhotoImportUtils.deleteImportedFiles(context, targetPhoto)
            val deletedPhotos = listOf(targetPhoto)
            // The deleted photo is passed together with the photos still referenced in other rolls
            // and in this roll.
            val remainingPhotos = viewModel.collectOtherRollPhotos(rollId) + visiblePhotos.filter { it.id != targetPhoto.id }
            viewModel.deleteMatchingFiles(deletedPhotos, remainingPhotos)
            syncEngine.syncPhotoDeletion(rollId, targetPhoto.id)
            // These caches and view-model maps are keyed by the photo id.
            ImageCache.deleteAllSizes(context = context, uuid = photoId)
            ThumbnailCache.deleteThumbnailsFor(context = context, key = photoId)
            viewModel.removeRollCache(photoId)
            viewModel.pendingRolls.value -= photoId
            viewModel.cloudLinksState.value -= photoId
            Log.d("ViewModel", "✅ [DELETE] 照片删除完成: photoId=$photoId, tombstone=$useTombstone, 剩余可见: ${visiblePhotos.size}")
        } else {
            // Returned photos are hidden on the roll instead of being deleted
            val returnPhotos = CloudPhotoSync.parseTrimmedStrings(roll.returnPhotosJson)
            val foundPhoto = CloudPhotoSync.returnPhotoPathFor(roll.id, photoId, returnPhotos)
            // If no stored return path matches, the raw photoId itself is recorded as hidden.
            val returnId = foundPhoto?.let { CloudPhotoSync.returnIdFor(roll.id, it) } ?: photoId
            val hiddenIds = CloudPhotoSync.parseHiddenReturnIds(roll.id, roll.hiddenReturnPhotoIdsJson, returnPhotos).toMutableList()
            // If the photo is already hidden, the method returns without saving or scheduling a
            // push.
            if (hiddenIds.contains(returnId)) {
                Log.d("ViewModel", "🗑️ [DELETE] 返图已在隐藏列表，跳过: $returnId")
                return
            }
            hiddenIds.add(returnId)
            var updatedRoll: FilmRollEntity = roll
            updatedRoll = updatedRoll.copy(hiddenReturnPhotoIdsJson = Gson().toJson(hiddenIds))
            if (viewModel.shouldUseTombstone(roll)) {
                val matchedReturn = CloudPhotoSync.returnPhotoPathFor(roll.id, photoId, returnPhotos)
                // The tombstone entry is the return path's relative part. A blank result skips
                // both the tombstone and the status change.
                val tombstoneId = matchedReturn?.let { CloudPhotoSync.extractReturnRelativePath(it) }
                if (!tombstoneId.isNullOrBlank()) {
                    val tombstones = CloudPhotoSync.parseUniqueStrings(roll.returnTombstonesJson).toMutableList()
                    if (tombstoneId !in tombstones) {
                        tombstones.add(tombstoneId)
                    }
                    updatedRoll = updatedRoll.copy(
                        returnTombstonesJson = Gson().toJson(tombstones),
                        syncStatus = if (roll.syncStatus != "PENDING_DELETE") "PENDING_PUSH" else roll.syncStatus,
                    )
                }
            }
            repository.saveFilmRoll(updatedRoll)
            viewModel.invalidateRollCache(rollId)
            Log.d("ViewModel", "✅ [DELETE] 返图已隐藏: photoId=$photoId")
            // This condition also holds when the roll was already PENDING_PUSH before this call.
            if (updatedRoll.syncStatus == "PENDING_PUSH") {
                syncEngine.schedulePush()
            }
            return
        }
    }
}
