/*
 * Deletes a batch of photos from one film roll and saves the result in a single Room write. Return
 * photos are not removed: they are added to the roll's hidden-return list, and on cloud rolls
 * their relative paths also become return tombstones. Local photos are filtered out of photosJson,
 * and the cover URL, displayed count and half-frame split state are recomputed from the photos
 * that remain. After the save, the action clears caches, deletes imported and unreferenced files,
 * and pushes one deletion per local photo through the roll syncer.
 */
package unnamed

import android.util.Log
import com.selrotec.data.model.HalfFrameSplitState
import com.selrotec.data.model.HalfFrameSplitStateHelper
import com.selrotec.data.model.Photo
import com.selrotec.data.model.isPhotoTombstone
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope

class DeleteBatchAction(
    private val rollId: String,
    private val returnIds: Set<String>,
    private val localIds: Set<String>,
    private val viewModel: FilmRollViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = viewModel.context
        val filmRepository = viewModel.filmRepository
        val rollSyncer = viewModel.rollSyncer
        Log.d("ViewModel", "🗑️ [DELETE_BATCH] 批量删除: rollId=$rollId return=${returnIds.size} local=${localIds.size}")

        // A missing roll ends the whole batch before anything is changed or written.
        val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: run {
            Log.w("ViewModel", "⚠️ [DELETE_BATCH] Roll not found: $rollId")
            return
        }

        // ── 1. Return photos: hidden ──
        var newHiddenIdsJson = roll.hiddenReturnPhotoIdsJson
        var newTombstonesJson = roll.returnTombstonesJson
        var needCloudSync = false

        if (returnIds.isNotEmpty()) {
            val returnPhotos = CloudPhotoSync.parseTrimmedStrings(roll.returnPhotosJson)
            val hiddenIds = CloudPhotoSync.parseHiddenReturnIds(roll.id, roll.hiddenReturnPhotoIdsJson, returnPhotos).toMutableList()

            for (photoId in returnIds) {
                val returnIndex = CloudPhotoSync.returnPhotoPathFor(roll.id, photoId, returnPhotos)
                // An id that resolves to no return path is hidden under its raw value, and the
                // contains check keeps the list free of duplicates.
                val returnId = if (returnIndex != null) CloudPhotoSync.returnIdFor(roll.id, returnIndex) else photoId
                if (!hiddenIds.contains(returnId)) hiddenIds.add(returnId)
            }
            newHiddenIdsJson = Gson().toJson(hiddenIds)

            // Cloud roll: add returnTombstones
            val isCloudRoll = viewModel.isCloudRoll(roll)
            if (isCloudRoll) {
                val tombstones = CloudPhotoSync.parseUniqueStrings(roll.returnTombstonesJson).toMutableList()
                // Only ids with a resolvable, nonblank path that is not already tombstoned produce
                // a key. For example, with three ids where one is unresolved and one is already
                // tombstoned, one key is added.
                val newTombstoneKeys = returnIds.mapNotNull { photoId ->
                    val returnIndex = CloudPhotoSync.returnPhotoPathFor(roll.id, photoId, returnPhotos)
                    val returnPath = returnIndex?.let { CloudPhotoSync.extractReturnRelativePath(it) }
                    returnPath?.takeIf { it.isNotBlank() && !tombstones.contains(it) }
                }
                if (newTombstoneKeys.isNotEmpty()) {
                    tombstones.addAll(newTombstoneKeys)
                    newTombstonesJson = Gson().toJson(tombstones)
                    // The flag is set only when a new tombstone was added, so hiding alone does
                    // not mark the roll for a push through this path.
                    needCloudSync = true
                }
            }
        }

        // ── 2. Local photos: deletion ──
        var newPhotosJson = roll.photosJson
        var newPhotoCount = roll.photoCount
        var newCoverUrl = roll.coverUrl
        var newSplitState = roll.halfFrameSplitStateJson
        var foundLocalMatches: List<Photo> = emptyList()
        var needCloudSyncLocal = false

        if (localIds.isNotEmpty()) {
            val filterGson = Gson()
            val allPhotos = try {
                filterGson.fromJson<List<Photo>>(
                    roll.photosJson, PhotoListTypeToken().type
                ).orEmpty()
            } catch (e: Exception) {
                Log.e("ViewModel", "❌ [DELETE_BATCH] Failed to parse photos", e)
                // A parse failure returns before the save, which also discards the hidden-return
                // and tombstone changes computed above.
                return
            }

            // Entries that are already tombstones are skipped, so deleting them again matches
            // nothing.
            val matchedPhotos = allPhotos.filter { it.id in localIds && !isPhotoTombstone(it) }
            if (matchedPhotos.isEmpty()) {
                Log.w("ViewModel", "⚠️ [DELETE_BATCH] 没有匹配的本地照片")
            } else {
                foundLocalMatches = matchedPhotos
                val isCloudRoll = viewModel.isCloudRoll(roll)
                needCloudSyncLocal = isCloudRoll
                // The result of filterPhotos can still contain tombstone entries. For that reason
                // the count and the cover candidates use displayPhotos, which excludes them.
                val remainingPhotos = FilmRollViewModel.filterPhotos(allPhotos, matchedPhotos.map { it.id }.toSet(), isCloudRoll)
                val displayPhotos = remainingPhotos.filterNot { isPhotoTombstone(it) }

                if (roll.coverUrl != null && matchedPhotos.isNotEmpty()) {
                    val coverPhotoDeleted = matchedPhotos.any { it.url == roll.coverUrl || it.thumbnail == roll.coverUrl }
                    if (coverPhotoDeleted) {
                        val camera = roll.modelId?.let { mid -> viewModel.cameraModelsCache.value.find { it.id == mid } }
                        // The cover changes only if a deleted photo's url or thumbnail equals the
                        // current cover. The camera model's cover is preferred, then the first
                        // remaining thumbnail, then its url, and finally null.
                        newCoverUrl = if (camera != null) camera.coverUrl ?: (displayPhotos.firstOrNull()?.thumbnail ?: displayPhotos.firstOrNull()?.url)
                            else (displayPhotos.firstOrNull()?.thumbnail ?: displayPhotos.firstOrNull()?.url)
                    }
                }

                newPhotosJson = filterGson.toJson(remainingPhotos)
                newPhotoCount = displayPhotos.size

                val currentState = try {
                    filterGson.fromJson(roll.halfFrameSplitStateJson, HalfFrameSplitState::class.java)
                } catch (e: Exception) { null }
                if (currentState != null && currentState.isSplitApplied) {
                    // Photos are removed one at a time so that each updatedAfterDeletion call sees
                    // the list as it stands after that photo is gone. The order of matchedPhotos,
                    // which follows the roll's order, affects the result.
                    var simRemaining = allPhotos.filterNot { isPhotoTombstone(it) }
                    var updatedState: HalfFrameSplitState? = currentState
                    for (photo in matchedPhotos) {
                        simRemaining = simRemaining.filter { it.id != photo.id }
                        updatedState = updatedState?.let { HalfFrameSplitStateHelper.updatedAfterDeletion(it, photo, simRemaining) }
                    }
                    // A null state clears the stored split state. An unparsable or unapplied state
                    // is left as stored.
                    newSplitState = updatedState?.let { filterGson.toJson(it) }
                }
            }
        }

        // ── 3. Single Room update ──
        val updatedRoll = roll.copy(
            photosJson = newPhotosJson,
            photoCount = newPhotoCount,
            coverUrl = newCoverUrl,
            hiddenReturnPhotoIdsJson = newHiddenIdsJson,
            returnTombstonesJson = newTombstonesJson,
            halfFrameSplitStateJson = newSplitState,
            syncStatus = if (needCloudSync || (needCloudSyncLocal && foundLocalMatches.isNotEmpty())) {
                // An existing PENDING_DELETE is kept rather than being replaced by PENDING_PUSH.
                if (roll.syncStatus != "PENDING_DELETE") "PENDING_PUSH" else roll.syncStatus
            } else roll.syncStatus
        )
        filmRepository.saveFilmRoll(updatedRoll)

        // ── 4. Post-DB side effects ──
        viewModel.invalidateRollCache(rollId)
        // Only new tombstones request a sync here. Local deletions reach the syncer through
        // pushDeletion below.
        if (needCloudSync) rollSyncer.requestSync()

        for (photo in foundLocalMatches) {
            PhotoImportUtils.deleteImportedFiles(context, photo)
        }

        // ── 5. Local file cleanup ──
        if (foundLocalMatches.isNotEmpty()) {
            val deletedIds = foundLocalMatches.map { it.id }.toSet()
            // Remote ids plus the photos still displayed in the saved roll form the reference set.
            // This keeps deleteMatchingFiles from removing files that other photos still use.
            val remainingPhotos = FilmRollViewModel.displayPhotosOf(updatedRoll)
                .filterNot { it.id in deletedIds }
            val referencedPhotos = viewModel.loadRemoteIds(rollId) + remainingPhotos

            viewModel.deleteMatchingFiles(foundLocalMatches, referencedPhotos)
        }

        // ── 6. Cache cleanup + rollSyncer ──
        for (photoId in foundLocalMatches.map { it.id }) {
            // For each deleted local photo, the deletion is queued and its image and thumbnail
            // caches are dropped. It is also removed from the pending and cloud-link state.
            rollSyncer.pushDeletion(rollId, photoId)
            ImageCache.deleteAllSizes(context, photoId)
            ThumbnailCache.deleteThumbnailsFor(context, photoId)
            viewModel.removeRollCache(photoId)
            viewModel.pendingRolls.value = viewModel.pendingRolls.value - photoId
            viewModel.cloudLinksState.value = viewModel.cloudLinksState.value - photoId
        }

        Log.d("ViewModel", "✅ [DELETE_BATCH] 批量删除完成: 返图隐藏 ${returnIds.size} 张, 本地删除 ${foundLocalMatches.size} 张, tombstone=$needCloudSyncLocal")
    }
}
