package unnamed

import android.util.Log

/**
 * Clears the camera selection of every roll that [isNameOnlyCameraSelection] matches for [name].
 * Each roll is re-checked under its lock before it is updated and synced.
 */
internal suspend fun FilmRollViewModel.clearNameOnlyCameraSelection(name: String) {
        val rolls = _filmRolls.value.orEmpty()
        // Filtered on an unlocked snapshot, so each match is rechecked under its lock before
        // changing.
        val matching = rolls.filter { roll -> isNameOnlyCameraSelection(roll, name) }

        for (roll in matching) {
            val id = roll.id
            val lock = getLock(id)
            lock.lock()
            try {
                // Skips a roll removed since the snapshot; continue still runs the finally block,
                // releasing the lock.
                val fresh = _filmRolls.value.orEmpty().find { it.id == id } ?: continue
                // re-validate condition under lock
                if (isNameOnlyCameraSelection(fresh, name)) {
                    val updated = fresh.copy(cameraModel = null)
                    filmRepository.updateFilmRoll(updated)
                    rollSyncer.syncRoll(id)
                    Log.d("FilmRollViewModel", "clearNameOnlyCameraSelection: cleared rollId=$id name=$name")
                }
            } finally {
                // In finally so a throwing update or sync still releases the lock.
                lock.unlock(null)
            }
        }
    }
