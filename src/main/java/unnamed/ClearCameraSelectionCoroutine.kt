/*
 * Clears the camera model from matching film rolls. A snapshot of _filmRolls picks the candidates,
 * and each one is checked again under its per-roll lock before the repository write and refresh.
 * The private matcher trims both ids before comparing them.
 */
package unnamed

import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import kotlinx.coroutines.sync.withLock

private fun FilmRollEntity.hasCameraModel(cameraModelFilter: String): Boolean {
    // A blank filter returns false, so "  " clears nothing, while " abc " matches a stored id of
    // "abc".
    val filter = cameraModelFilter.trim().takeIf { it.isNotEmpty() } ?: return false
    return cameraModelId?.trim() == filter
}

/**
 * Clears the camera selection on every roll whose [FilmRollEntity.cameraModelId] matches
 * [cameraModelFilter]. Each roll is re-checked, updated and refreshed while holding its lock.
 */
internal suspend fun FilmRollViewModel.clearCameraSelection(cameraModelFilter: String) {
    // A null roll list becomes an empty list, so the call does nothing.
    val rollsToClear = _filmRolls.value?.filter { it.hasCameraModel(cameraModelFilter) } ?: emptyList()

    rollsToClear.forEach { roll ->
        getLock(roll.id).withLock {
            // The roll is read again under the lock, so a roll removed or reassigned since the
            // snapshot is skipped.
            _filmRolls.value?.firstOrNull { it.id == roll.id }?.let { current ->
                if (current.hasCameraModel(cameraModelFilter)) {
                    // The refresh runs only after this update.
                    filmRepository.updateFilmRoll(current.copy(cameraModel = null, cameraModelId = null))
                    rollRefresher.refreshRoll(current.id)
                    Log.d("FilmRollViewModel", "clearCameraSelection: cleared rollId=${current.id} cameraId=$cameraModelFilter")
                }
            }
        }
    }
}
