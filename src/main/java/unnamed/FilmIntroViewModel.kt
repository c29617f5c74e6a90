package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selrotec.data.model.FilmModelSampleImageDto
import com.selrotec.data.repository.FilmRepository
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The sample images of the film shown on an intro screen, and whether they are still loading. */
data class FilmIntroUiState(
    val filmId: String = "",
    val isLoading: Boolean = false,
    val sampleImages: List<FilmModelSampleImageDto> = emptyList(),
)

/** Loads the real sample photos of one film model for its intro screen. */
class FilmIntroViewModel @Inject constructor(private val repository: FilmRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(FilmIntroUiState())
    val uiState: StateFlow<FilmIntroUiState> = _uiState.asStateFlow()

    /** Loads the samples of [filmId] once; a blank id or a failed request leaves the list empty. */
    fun load(filmId: String) {
        val id = filmId.trim()
        if (id == _uiState.value.filmId && (_uiState.value.isLoading || _uiState.value.sampleImages.isNotEmpty())) return
        _uiState.value = FilmIntroUiState(filmId = id, isLoading = id.isNotEmpty())
        if (id.isEmpty()) return
        viewModelScope.launch {
            val images = try {
                repository.fetchFilmModelSampleImages(id).sortedBy { it.sortOrder ?: Int.MAX_VALUE }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
            if (_uiState.value.filmId == id) _uiState.value = FilmIntroUiState(id, false, images)
        }
    }
}
