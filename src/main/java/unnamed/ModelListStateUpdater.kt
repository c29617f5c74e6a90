/*
 * Pushes Compose state and callbacks into a FilmPickerView each time it is invoked with that view
 * as receiver. Callbacks and plain fields are assigned first, and the list is refreshed once. Then
 * current values are read from the State holders, copied onto the view, and folded into one status
 * string. A second refresh runs only when that string differs from the one already stored on the
 * view, so repeat calls with unchanged data skip it.
 */
package unnamed

import androidx.compose.runtime.MutableIntState
import com.selrotec.data.model.FilmModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ModelListStateUpdater(
    private val onClose: () -> Unit,
    private val onShowPaywall: (String?, String?) -> Unit,
    private val favoritedModelIds: Set<String>,
    private val onToggleFavorite: (String) -> Unit,
    private val onOrganizeInventory: (String) -> Unit,
    private val inventory: List<FilmModel>,
    private val isLoading: Boolean,
    private val searchQuery: String,
    private val uiMode: Int,
    private val introVisible: MutableState<Boolean>,
    private val onSelectModel: (FilmModel?, String?, String?) -> Unit,
    private val viewModel: FilmRollViewModel,
    private val scope: CoroutineScope,
    private val models: State<List<FilmModel>>,
    private val favorites: State<Boolean>,
    private val isPro: State<Boolean>,
    private val error: State<String?>,
    private val selectedTab: MutableIntState
) : (Any?) -> Unit {
    override fun invoke(receiver: Any?) {
        // Throws ClassCastException if the receiver is not a FilmPickerView.
        val view = receiver as FilmPickerView
        view.onClose = onClose
        view.onShowPaywall = onShowPaywall
        // The view can only set the shared MutableState to true; nothing here sets it back.
        view.onOpenIntro = { introVisible.value = true }
        view.favoritedModelIds = favoritedModelIds
        view.onToggleFavorite = onToggleFavorite
        view.onOrganizeInventory = onOrganizeInventory
        view.onSelectModel = { film, manufacturerId, modelId ->
            onSelectModel(film, manufacturerId, modelId)
        }
        view.onModelCoverFailed = { viewModel.onModelCoverFailed(it) }
        view.proStatusProvider = { viewModel.isPro(it) }
        view.pickerState = { scope.launch { viewModel.getPickerState(view, it) } }
        view.showProUpsell = false
        view.refreshList()
        val modelList = models.value
        val favoritesValue = favorites.value
        val onRefresh = { viewModel.refresh() }
        val isProValue = isPro.value
        val errorValue = error.value
        val tab = selectedTab.intValue
        view.uiMode = uiMode
        view.allModels = modelList
        view.inventory = inventory
        view.showBanner = favoritesValue
        view.onRefresh = onRefresh
        view.isProductOwned = isProValue
        view.errorMessage = errorValue
        view.searchQuery = searchQuery
        view.shownFavoriteIds = favoritedModelIds
        // Theme is folded into each model entry, so switching between light and dark changes the
        // status and forces the rebuild.
        val darkMode = SelrotecUtils3.isDarkTheme(view.context)
        // Snapshot of everything the list shows; the list is rebuilt only when it changes.
        val newStatus = "${modelList.joinToString(",") {
            "${it.id}:${if (darkMode) 1 else 0}"
        }}|${inventory.joinToString(",") { it.id }}|$favoritesValue|$isProValue|$errorValue|$isLoading|$tab|$searchQuery|$uiMode|${favoritedModelIds.sorted().joinToString(",")}"
        // Favorite ids are sorted before joining, so the same ids in another set order give the
        // same string. For example, models a and b in dark mode start the string with a:1,b:1|.
        if (newStatus != view.statusText) {
            view.statusText = newStatus
            view.refreshList()
        }
    }
}
