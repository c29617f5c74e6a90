/*
 * Rewrites the dates of one film roll found by id in the current flow value. It passes
 * minDateMillis as createdAt and twice to prepareRollUpdate, then saves the result. It returns
 * silently when there is no list or no matching roll.
 */
package unnamed

import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity

class UpdateFilmRollDates(
    private val viewModel: FilmRollViewModel,
    private val startDateMillis: Long?,
    private val minDateMillis: Long,
    private val rollId: String
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        @Suppress("UNCHECKED_CAST")
        val rolls = viewModel.filmRollsFlow.flow.value as List<FilmRollEntity>? ?: return
        val current = rolls.find { it.id == rollId } ?: return
        // The end date never lies before the start date
        val endDate = startDateMillis?.let { start ->
            if (start < minDateMillis) minDateMillis else start
        }
        // For example, start 100 with minimum 200 gives end 200, and a null start keeps the end
        // null.
        val updated = FilmRollViewModel.prepareRollUpdate(
            current.copy(
                createdAt = minDateMillis,
            ),
            minDateMillis,
            minDateMillis,
            endDate
        )
        viewModel.filmRepository.updateFilmRoll(updated)
        Log.d("ViewModel", "✅ Updated roll dates: start=$minDateMillis end=$endDate")
    }
}
