package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel

/**
 * The camera model list of the picker: a search field, then the search results while a query is
 * set, else the catalog with the favourites first. A tap on a camera opens its detail panel.
 */
@Composable
fun CameraModelPickerView(
    searchResults: List<CameraModelDto>,
    isSearching: Boolean,
    searchText: String,
    onReload: () -> Unit,
    filterEnabled: Boolean,
    query: String,
    usedModelIds: List<String>,
    favoriteIds: List<String>,
    models: List<CameraModelEntry>,
    isFavoritesLoading: Boolean,
    isLoading: Boolean,
    sourceTag: String,
    onNoCamera: () -> Unit,
    onClose: () -> Unit,
    onCreateModel: (String, String) -> Unit,
    onUpdateModel: (String, String, String) -> Unit,
    onUploadModel: (String, String, String) -> Unit,
    onRemoveModel: (CameraModelEntry) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onRetry: () -> Unit,
    onCameraClick: (CameraModelDto) -> Unit,
    onStartFilmPicked: ((FilmModel) -> Unit)?,
    onFilmInfoClick: ((FilmModel) -> Unit)?,
    onSearch: (String?, String?) -> Unit,
    isLoggedIn: Boolean,
    onRefresh: suspend () -> Unit,
    selectedBrand: String,
    showDetails: Boolean,
) {
    var text by remember { mutableStateOf(searchText.ifEmpty { query }) }
    LaunchedEffect(Unit) { onRefresh() }
    // While filtering, only the models already used on rolls are listed.
    val base = if (filterEnabled && usedModelIds.isNotEmpty()) models.filter { it.id.trim() in usedModelIds } else models
    val shown = if (text.isBlank()) base.sortedByDescending { it.id in favoriteIds } else searchResults
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().padding(top = 24.dp)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onClose) { Text("取消") }
                Text("选择相机", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = onNoCamera) { Text("不使用相机") }
            }
            OutlinedTextField(
                value = text,
                onValueChange = {
                    text = it
                    onSearch(selectedBrand.ifEmpty { null }, it.trim().ifEmpty { null })
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                singleLine = true,
                placeholder = { Text("搜索相机型号") },
            )
            if (isLoading || isSearching || isFavoritesLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(16.dp))
            }
            if (!isLoading && shown.isEmpty()) {
                TextButton(onClick = onRetry, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text(if (text.isBlank()) "暂无相机型号，点击重试" else "没有找到相机")
                }
            }
            LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                items(shown, key = { it.id }) { camera ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onCameraClick(camera) }.padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(camera.displayName, style = MaterialTheme.typography.bodyLarge)
                            if (showDetails) Text(cameraModelSummary(camera, models), style = MaterialTheme.typography.bodySmall)
                        }
                        TextButton(onClick = { onToggleFavorite(camera.id) }) {
                            Text(if (camera.id in favoriteIds) "★" else "☆")
                        }
                    }
                }
            }
        }
    }
}

/** One line about a camera model: brand, type and year, as far as known. */
fun cameraModelSummary(camera: CameraModelDto, models: List<CameraModelEntry>): String {
    val known = models.firstOrNull { it.id == camera.id } ?: camera
    return listOfNotNull(
        known.displayBrand.trim().ifEmpty { null },
        known.cameraType?.trim()?.ifEmpty { null },
        known.year?.trim()?.ifEmpty { null },
    ).joinToString(" · ")
}
