/*
 * Loads a film roll, keeps lens entries with a non-blank id or name, saves them as JSON and makes
 * the first one the active lens.
 */
package unnamed

import android.util.Log
import com.selrotec.data.model.LensRef
import com.google.gson.Gson

class LensModelsUpdater(
    private val viewModel: FilmRollViewModel,
    private val rollId: String,
    private val lensList: List<LensRef>
) {
    suspend fun run() {

        val repository = viewModel.filmRepository
        // If no roll has this id, nothing is written.
        val entity = repository.getFilmRollByIdSuspend(rollId) ?: return

        val filteredList = lensList.filter { it.id.isNotBlank() || it.name.isNotBlank() }

        val activeLensRef = filteredList.firstOrNull()

        val jsonString = Gson().toJson(filteredList)

        // A blank name falls back to the id, and an empty list clears both fields.
        val updatedEntity = entity.copy(
            lensModelId = activeLensRef?.id?.trim()?.takeIf { it.isNotBlank() },
            lensModel = activeLensRef?.let { it.name.trim().ifBlank { it.id.trim() } }
                ?.takeIf { it.isNotBlank() },
            lensModelsJson = jsonString
        )
        viewModel.fileStateHolder(updatedEntity).let { repository.updateFilmRoll(it) }
        Log.d("ViewModel", "✅ Updated roll lens models: count=${filteredList.size}")
    }
}
