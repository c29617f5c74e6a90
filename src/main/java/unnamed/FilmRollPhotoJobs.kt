package unnamed

import android.content.Context
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.HalfFrameSplitId
import com.selrotec.data.model.HalfFrameSplitPolicy
import com.selrotec.data.model.HalfFrameSplitState
import com.selrotec.data.model.HalfFrameSplitStateHelper
import com.selrotec.data.model.Photo
import com.selrotec.data.model.isHalfSplitPhoto
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import java.util.Date

/*
 * The roll-wide photo jobs that the roll detail screen starts through its view model: half-frame
 * split and its undo, a frame format change that undoes a split, and thumbnail repair.
 */

private fun FilmRollViewModel.storedPhotos(roll: FilmRollEntity): List<Photo> =
    runCatching { gson.fromJson<List<Photo>>(roll.photosJson, object : TypeToken<List<Photo>>() {}.type) }
        .getOrNull().orEmpty()

private fun FilmRollViewModel.splitStateOf(roll: FilmRollEntity): HalfFrameSplitState? =
    runCatching { gson.fromJson(roll.halfFrameSplitStateJson, HalfFrameSplitState::class.java) }.getOrNull()

/** A changed photo list on a cloud roll is pushed, unless the roll is already being deleted. */
private fun FilmRollViewModel.withSplitPhotos(roll: FilmRollEntity, photos: List<Photo>, stateJson: String?): FilmRollEntity =
    roll.copy(
        photosJson = gson.toJson(photos),
        photoCount = photos.count { it.deletedAt == null },
        halfFrameSplitStateJson = stateJson,
        syncStatus = if (isCloudRoll(roll) && roll.syncStatus != "PENDING_DELETE") "PENDING_PUSH" else roll.syncStatus,
    )

/** Splits every unsplit photo of the roll into its two half frames; the originals are kept for undo. */
suspend fun FilmRollViewModel.splitFilmRoll(rollId: String) {
    if (splitEnabled.value) return
    splitEnabled.value = true
    try {
        val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: throw CrossPlatformException("胶卷不存在")
        val visible = FilmRollViewModel.displayPhotosOf(roll)
        val splitter = PhotoSplitter(context, gson, httpClient, baiduNetdiskService)
        val result = HalfFrameSplitJob(visible, splitter) { event ->
            Log.d("HalfFrameSplit", "roll=$rollId ${event.stage} ${event.completed}/${event.total}")
        }.run()
        getLock(rollId).withLock {
            val current = filmRepository.getFilmRollByIdSuspend(rollId) ?: return
            val halvesBySource = result.splitPhotos.groupBy { HalfFrameSplitId.sourcePhotoIdFromSplitPhotoId(it.id) }
            val tombstone = shouldUseTombstone(current)
            val photos = storedPhotos(current).flatMap { photo ->
                val halves = halvesBySource[photo.id]
                when {
                    halves == null || photo.deletedAt != null -> listOf(photo)
                    tombstone -> listOf(photo.copy(deletedAt = Date())) + halves
                    else -> halves
                }
            }
            val sources = visible.filter { it.id in halvesBySource }
            val state = HalfFrameSplitState(
                isSplitApplied = true,
                snapshotPhotoIds = sources.map { it.id },
                snapshotPhotos = sources,
                snapshotPhotoCount = sources.size,
                generatedPhotoIds = result.generatedPhotoIds,
                generatedFilePaths = result.generatedFilePaths,
                appliedAt = System.currentTimeMillis(),
            )
            filmRepository.updateFilmRoll(withSplitPhotos(current, photos, gson.toJson(state)))
        }
        onRollPhotosChanged(rollId)
    } finally {
        splitEnabled.value = false
    }
}

/**
 * Puts the originals back in place of their halves and clears the split. Returns the split state
 * that was undone, whose generated files the caller deletes, or null when nothing was split.
 */
suspend fun FilmRollViewModel.applyHalfFrameSplit(rollId: String): HalfFrameSplitState? {
    val undone = getLock(rollId).withLock {
        val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return null
        val state = splitStateOf(roll)
        val stored = storedPhotos(roll)
        val originals = HalfFrameSplitStateHelper.rollbackPhotos(state, stored.filter { it.deletedAt == null })
        if (originals.isEmpty()) return null
        val byId = originals.associateBy { it.id }
        val restored = HashSet<String>()
        val tombstone = shouldUseTombstone(roll)
        val photos = stored.filterNot { it.id in byId && it.deletedAt != null }.flatMap { photo ->
            if (!photo.isHalfSplitPhoto() || photo.deletedAt != null) return@flatMap listOf(photo)
            val sourceId = HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(photo)
            val original = sourceId?.let { byId[it] }?.takeIf { restored.add(it.id) }?.copy(deletedAt = null)
            listOfNotNull(original) + if (tombstone) listOf(photo.copy(deletedAt = Date())) else emptyList()
        }
        val leftovers = originals.filter { it.id !in restored }
        filmRepository.updateFilmRoll(withSplitPhotos(roll, photos + leftovers, null))
        state
    }
    onRollPhotosChanged(rollId)
    return undone
}

/**
 * Sets the roll's frame format and size. A split that the new format can't keep is undone and its
 * files deleted; returns true when that happened.
 */
suspend fun FilmRollViewModel.updateFilmRollFrameFormat(rollId: String, frameFormat: String, frameSize: String): Boolean {
    val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return false
    val undo = NativeFilmRollDetailActivity.hasAppliedHalfFrameSplit(roll) &&
        !HalfFrameSplitPolicy.shouldRetainHalfFrameSplitApplied(frameFormat, frameSize, roll.frameSizeId)
    val undone = if (undo) applyHalfFrameSplit(rollId) else null
    getLock(rollId).withLock {
        val current = filmRepository.getFilmRollByIdSuspend(rollId) ?: return false
        filmRepository.updateFilmRoll(current.copy(frameFormat = frameFormat, frameSize = frameSize))
    }
    filmRepository.invalidateFrameFormatCatalogSliceCache(rollId)
    onRollPhotosChanged(rollId)
    if (undone == null) return false
    PhotoSplitter.deleteFiles(undone.generatedFilePaths.orEmpty())
    return true
}

/** Starts the roll's thumbnail repair in the background; a repair already running for it goes on. */
fun FilmRollViewModel.restartThumbnailLoad(context: Context, rollId: String) {
    val appContext = context.applicationContext
    FilmRollViewModel.backgroundScope.launch {
        RollThumbnailRepairJob(this@restartThumbnailLoad, rollId, appContext).repair()
    }
}

/** A suppressed roll skips its thumbnail repair; lifting it lets the next repair run at once. */
fun FilmRollViewModel.setRollSuppressed(rollId: String, suppressed: Boolean) {
    if (suppressed) lastUpdateTimes[rollId] = System.currentTimeMillis() else lastUpdateTimes.remove(rollId)
}

/** Checks the roll's list cover again in the background and points it back at a photo when its file is gone. */
fun FilmRollViewModel.enqueueCoverUpdate(context: Context, rollId: String) {
    FilmRollViewModel.backgroundScope.launch {
        val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return@launch
        if (!repairVersion(context, roll)) repairCoverThumbnail(context, roll)
    }
}

/** The photos the roll shows now (tombstoned ones left out); empty when the roll is gone. */
suspend fun FilmRollViewModel.loadPhotoList(rollId: String): List<Photo> =
    filmRepository.getFilmRollByIdSuspend(rollId)?.let { FilmRollViewModel.displayPhotosOf(it) } ?: emptyList()

/** Drops what the view model still holds for a removed photo: its url override and lazy thumbnail state. */
fun FilmRollViewModel.forgetPhoto(photo: Photo) {
    removeRollCache(photo.id)
}

/** Deletes the local files of [removed] photos that no photo left in [before] still uses. */
fun FilmRollViewModel.reconcilePhotos(removed: List<Photo>, before: List<Photo>) {
    val removedIds = removed.map { it.id }.toSet()
    deleteMatchingFiles(removed, before.filter { it.id !in removedIds })
}
