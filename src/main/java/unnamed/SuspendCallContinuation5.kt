package unnamed

/**
 * Resumes [FilmRollViewModel.loadNextLabsPage] and passes its result on unchanged.
 */
internal suspend fun FilmRollViewModel.resumeLoadNextLabsPage(): Result<Any?> {
    // The Result is returned as is, so a failure stays wrapped.
    return loadNextLabsPage()
}
