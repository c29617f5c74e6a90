package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selrotec.data.model.FilmModel
import kotlinx.coroutines.CoroutineScope

/**
 * Binds the create-roll screen's state to its film list: the callbacks, the models (suggested ones
 * first), favourites and Pro state. The list is rebuilt only when what it shows changes.
 */
class RollScreenUtilsUpdater(
    private val onBack: () -> Unit,
    private val onCoverClick: (FilmModel, String?) -> Unit,
    private val favoritedIds: Set<String>,
    private val onToggleFavorite: (String) -> Unit,
    private val onSortChange: (String) -> Unit,
    private val models: List<FilmModel>,
    private val isCreating: Boolean,
    private val rollTitle: String,
    private val uiMode: Int,
    private val introModel: MutableState<FilmModel?>,
    private val onTopBarAction: (String, String?, Boolean) -> Unit,
    private val viewModel: FilmRollViewModel,
    private val scope: CoroutineScope,
    private val modelsState: State<*>,
    private val connectionState: State<Boolean>,
    private val favoritesOnly: State<Boolean>,
    private val sortMode: State<*>,
    private val bannerIndexState: MutableIntState,
) : (Any?) -> Unit {
    override fun invoke(receiver: Any?) {
        val view = receiver as FilmPickerView
        val catalog = (modelsState.value as? List<*>).orEmpty().filterIsInstance<FilmModel>()
        val all = (models + catalog).distinctBy { it.id }
        view.onClose = onBack
        view.onShowPaywall = { _, modelId -> all.firstOrNull { it.id == modelId }?.let { onCoverClick(it, null) } }
        view.onOpenIntro = {}
        view.pickerState = { modelId -> introModel.value = all.firstOrNull { it.id == modelId } }
        view.favoritedModelIds = favoritedIds
        view.onToggleFavorite = onToggleFavorite
        view.onOrganizeInventory = onSortChange
        // Editing confirms the new film at once; creating opens the film's intro, whose create
        // button goes on to the confirm screen. The custom hint hands no film: the custom one goes
        // on as picked, named on the confirm screen.
        view.onSelectModel = { film, _, _ ->
            if (film == null) {
                onTopBarAction("custom", null, true)
            } else if (!isCreating) {
                onTopBarAction(film.id, film.displayName, true)
            } else {
                introModel.value = film
            }
        }
        view.onModelCoverFailed = { viewModel.onModelCoverFailed(it) }
        view.proStatusProvider = { viewModel.isPro(it) }
        view.onRefresh = { viewModel.refresh() }
        view.uiMode = uiMode
        view.allModels = if (favoritesOnly.value) all.filter { it.id in favoritedIds } else all
        view.showBanner = bannerIndexState.intValue == 0
        view.isProductOwned = connectionState.value
        val dark = SelrotecUtils3.isDarkTheme(view.context)
        val status = "${all.joinToString(",") { "${it.id}:${if (dark) 1 else 0}" }}|$favoritedIds|${favoritesOnly.value}|${connectionState.value}|$rollTitle|$uiMode|${sortMode.value}"
        if (status != view.statusText) {
            view.statusText = status
            view.refreshList()
        }
    }
}
