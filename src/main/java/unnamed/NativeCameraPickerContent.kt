/*
 * Builds the camera-model picker from state holders owned by the caller, turning picker events
 * into FilmRollViewModel calls and writing the results back into those holders. Three overlays
 * follow the picker: a camera detail panel while selectedCamera is set, a film intro while
 * selectedFilm is set, and a start-film dialog while pendingFilm is set. Setting a holder to null
 * dismisses its overlay. The film callbacks exist only on the "home" route, and a null brandFilter
 * turns a direct film pick into a staged one.
 */
package unnamed

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun NativeCameraPickerContent(
    searchQuery: MutableState<String>,
    filterEnabled: Boolean,
    viewModel: FilmRollViewModel,
    screenRoute: String,
    brandFilter: State<String?>,
    onBack: () -> Unit,
    onFilmSelected: (FilmModel) -> Unit,
    scope: CoroutineScope,
    isLoading: Boolean,
    sourceTag: String,
    onItemClick: (FilmModel?, Boolean) -> Unit,
    query: String,
    cameraModels: MutableState<List<CameraModelEntry>>,
    selectedBrand: String,
    showDetails: Boolean,
    categoryList: MutableState<List<CameraModelDto>>,
    isSelectingBrand: MutableState<Boolean>,
    searchText: MutableState<String>,
    favoriteIds: State<List<String>?>,
    isFavoritesLoading: State<Boolean>,
    pendingFilm: MutableState<FilmModel?>,
    selectedFilm: MutableState<FilmModel?>,
    selectedCamera: MutableState<CameraModelDto?>,
) {
    // Trimmed, non-blank model ids of the listed entries; only used when filtering is on.
    val modelIds = if (filterEnabled) {
        // Example: ids " A1 ", "" and null give just [A1], because blank or missing ids are
        // dropped after trimming.
        cameraModels.value
            .mapNotNull { it.id?.trim()?.takeIf { id -> id.isNotEmpty() } }
    } else {
        emptyList()
    }
    // With a non-null brandFilter the film is applied, reported and the screen is closed at once.
    // With a null brandFilter it is only staged in pendingFilm, which opens the confirm dialog
    // below.
    val onStartFilmPicked: ((FilmModel) -> Unit)? = if (screenRoute == "home") {
        { film ->
            if (brandFilter.value == null) {
                pendingFilm.value = film
            } else {
                viewModel.applyFilm(film)
                onFilmSelected(film)
                onBack()
            }
        }
    } else {
        null
    }
    // An info click opens the intro overlay only when brandFilter is null and does nothing
    // otherwise. Off the home route both film callbacks are null.
    val onFilmInfoClick: ((FilmModel) -> Unit)? = if (screenRoute == "home") {
        { film ->
            if (brandFilter.value == null) {
                selectedFilm.value = film
            }
        }
    } else {
        null
    }
    CameraModelPickerScreen(
        categoryList.value,
        isSelectingBrand.value,
        searchText.value,
        {
            // isSelectingBrand serves as a busy flag here. The finally block clears it even if
            // loadCameraModels throws or the coroutine is cancelled.
            scope.launch {
                isSelectingBrand.value = true
                try {
                    categoryList.value = viewModel.loadCameraModels(searchText.value)
                } finally {
                    isSelectingBrand.value = false
                }
            }
        },
        filterEnabled,
        searchQuery.value,
        modelIds,
        favoriteIds.value ?: emptyList(),
        cameraModels.value,
        isFavoritesLoading.value,
        isLoading,
        sourceTag,
        { onItemClick(null, false) },
        {
            viewModel.onPickerClosed(screenRoute)
            onBack()
        },
        { brand, model -> viewModel.createCameraModel(screenRoute, query, brand, model) },
        { id, brand, model -> viewModel.updateCameraModel(id, brand, model) },
        { id, brand, model -> viewModel.uploadCameraModel(id, brand, model) },
        { entry ->
            viewModel.removeCameraModel(entry)
            // The local list drops the entry right away without waiting for the view model; minus
            // removes only the first equal element.
            cameraModels.value = cameraModels.value - entry
        },
        { id -> viewModel.toggleFavorite(id) },
        { viewModel.retry() },
        { camera -> selectedCamera.value = camera },
        onStartFilmPicked,
        onFilmInfoClick,
        { brand, keyword ->
            scope.launch {
                // The search result replaces categoryList as a whole and is not merged with the
                // entries already shown.
                categoryList.value = viewModel.searchCameraModels(brand, keyword)
            }
        },
        viewModel.isLoggedIn,
        { viewModel.refreshCameraModels() },
        selectedBrand,
        showDetails,
    )

    val camera = selectedCamera.value
    if (camera != null) {
        val favoritesLoading = isFavoritesLoading.value
        // The user's own entry is found by its trimmed id and supplies the saved name; entryName
        // is null when no entry matches.
        val entry = viewModel.userCameras.value.firstOrNull { it.id?.trim() == camera.id }
        val entryName = entry?.name
        val summary = cameraModelSummary(camera, cameraModels.value)
        // A save replaces cameraModels with the list the view model returns, so the picker list
        // shows the saved entry.
        CameraDetailPanel(
            camera,
            { selectedCamera.value = null },
            favoritesLoading,
            sourceTag,
            { onItemClick(null, true) },
            entryName,
            { name, note -> cameraModels.value = viewModel.saveCameraEntry(camera, name, note) },
            summary,
        )
    }

    val film = selectedFilm.value
    if (film != null) {
        // Choosing from the intro first clears selectedFilm so the overlay closes, then reports
        // the film; unlike the other paths it does not call onBack.
        FilmModelIntroScreen(
            model = film,
            onBack = { selectedFilm.value = null },
            onDismiss = { selectedFilm.value = null },
            onItemSelected = {
                selectedFilm.value = null
                onFilmSelected(film)
            }
        )
    }

    val startFilm = pendingFilm.value
    if (startFilm != null) {
        // Confirming hands the film to onItemClick with true, while the other button reports it
        // through onFilmSelected and leaves the screen. Both buttons and an outside dismiss clear
        // pendingFilm first, so the dialog closes after one choice.
        AlertDialog(
            onDismissRequest = { pendingFilm.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingFilm.value = null
                        onItemClick(startFilm, true)
                    }
                ) {
                    Text("选择")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        pendingFilm.value = null
                        onFilmSelected(startFilm)
                        onBack()
                    }
                ) {
                    Text("更换")
                }
            },
            title = { Text("起始底片") },
            text = { Text("使用这卷底片作为起始底片？") }
        )
    }
}
