package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * View-model tasks launched from the roll detail screen (kind 3): the roll's notes become the
 * entered text (null clears them) and the roll is read again.
 */
class ViewModelTask(
    private val viewModel: FilmRollViewModel,
    private val text: String?,
    private val rollId: String,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    @Suppress("unused") private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val roll = viewModel.filmRepository.getFilmRollByIdSuspend(rollId) ?: return
        viewModel.filmRepository.updateFilmRoll(roll.copy(notes = text))
        viewModel.refreshRoll(rollId)
    }
}
