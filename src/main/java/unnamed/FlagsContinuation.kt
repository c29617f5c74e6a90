package unnamed

/**
 * Resumes [FilmRollViewModel.runUserInitiatedFullSync] with both flags cleared.
 */
internal suspend fun FilmRollViewModel.resumeRunUserInitiatedFullSync(): Any? = runUserInitiatedFullSync(false, false)
