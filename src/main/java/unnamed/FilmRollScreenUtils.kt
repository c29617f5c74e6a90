/*
 * Builds the create-roll screen in Compose around view-based content hosted in AndroidView.
 * ViewModel flows are collected into Compose State and handed to the FunctionCallback factory and
 * the RollScreenUtilsUpdater update lambda. The top-bar height and tint holders are also passed to
 * that factory, and a haze strip under the top bar reads them for its size and colour. A separate
 * overlay view shares selectedCamera. While introModel is non-null, an intro screen is drawn over
 * everything. Two helpers pick the intro cover URL and build list keys.
 */
package unnamed

import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

import android.content.Context
import android.os.Build

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView

import com.selrotec.data.model.FilmModel

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

@Composable
fun NativeCreateFilmRollScreen(
    viewModel: FilmRollViewModel,
    onBack: () -> Unit,
    onCoverClick: (FilmModel, String?) -> Unit,
    onTopBarAction: (String, String?, Boolean) -> Unit,
    onCoverSelected: ((FilmModel) -> Unit)?,
    isCreating: Boolean,
    models: List<FilmModel>,
    favoritedIds: Set<String>,
    onToggleFavorite: (String) -> Unit,
    onSortChange: (String) -> Unit,
    rollTitle: String
) {
    val context = LocalContext.current
    // These are passed to the updater as State objects rather than values, so it can read current
    // values later.
    val modelsState = viewModel.filmModelsCache.collectAsState()
    val favoritesOnly = viewModel.favoritesOnly.collectAsState()
    val sortMode = viewModel.sortMode.collectAsState()
    val connectionState = viewModel.connectionState.collectAsState()
    // Read here so that a change of uiMode, such as a night-mode switch, is a remember key and
    // gives the view a new update lambda.
    val uiMode = LocalConfiguration.current.uiMode

    // Track selected model for intro screen
    val showIntro = remember { mutableStateOf(false) }
    // A non-null value shows the intro overlay. Back, dismiss and create all set it to null again.
    val introModel = remember { mutableStateOf<FilmModel?>(null) }

    // Kept across recompositions and handed to the updater, so the banner position survives view
    // updates.
    val bannerIndexState = remember { mutableIntStateOf(0) }

    // Runs again each time favoritesOnly flips or the number of cached models changes.
    LaunchedEffect(favoritesOnly.value, modelsState.value.size) {
        viewModel.loadDeviceLocalCacheIfNeeded()
    }

    // One holder shared by the main view's factory and the StateSetterAction overlay view.
    val selectedCamera = remember { mutableStateOf<Any?>(null) }
    val coroutineScope = rememberCoroutineScope()

    // If no search text and no custom roll type, auto-select first model when models load.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this check runs once per entry into composition. Any existing search
        // text or chosen roll type skips the auto-selection.
        if (viewModel.rollSearchText.value.isNotBlank() || viewModel.selectedRollTypeId.value != null) return@LaunchedEffect

        // Wait for camera models to load, then auto-select first one as default
        val firstModels = snapshotFlow { modelsState.value }.filter { it.isNotEmpty() }.first()
        val firstCamera = firstModels.firstOrNull() ?: return@LaunchedEffect

        // Switches to a custom roll type, then puts the first model's name into the search text.
        viewModel.onCustomRollTypeSelected()
        viewModel.updateRollSearchText(firstCamera.name)

        // Clears the camera album before naming the new selected model.
        viewModel.clearCameraAlbum()
        viewModel.setSelectedDbModel(firstCamera.name)

    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Blur is only enabled on API 31 (S) and above.
        val topBarHazeState = rememberHazeState(blurEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        val topBarHeightPx = remember { mutableIntStateOf(0) }
        // Starting at ARGB 0 gives a transparent strip until a tint is written.
        val topBarTintArgb = remember { mutableIntStateOf(0) }
        val animatedTopBarTint by
                animateColorAsState(
                targetValue = Color(topBarTintArgb.intValue),
                animationSpec = tween(180),
                label = "createRollTopBarHazeOverlay",
            )

        AndroidView(
            factory = remember(
                onBack,
                viewModel,
                isCreating,
                onCoverClick,
                favoritedIds,
                onToggleFavorite,
                onSortChange,
                onTopBarAction,
            ) {
                // Rebuilt only when one of the remember keys above changes. The factory receives
                // the shared holders topBarHeightPx, topBarTintArgb, introModel and
                // selectedCamera.
                FunctionCallback(
                    onBack,
                    onCoverClick,
                    favoritedIds,
                    onToggleFavorite,
                    onSortChange,
                    selectedCamera,
                    viewModel,
                    isCreating,
                    introModel,
                    onTopBarAction,
                    topBarHeightPx,
                    topBarTintArgb,
                )
            },
            modifier = Modifier
                .fillMaxSize()
                .hazeSource(topBarHazeState),
            update = remember(
                onBack,
                onCoverClick,
                favoritedIds,
                onToggleFavorite,
                onSortChange,
                onTopBarAction,
                viewModel,
                coroutineScope,
                modelsState,
                models,
                connectionState,
                favoritesOnly,
                sortMode,
                isCreating,
                rollTitle,
                uiMode,
            ) {
                // Remembered on its keys, so the same update lambda is kept until one of them
                // changes, for example rollTitle or uiMode.
                RollScreenUtilsUpdater(
                    onBack,
                    onCoverClick,
                    favoritedIds,
                    onToggleFavorite,
                    onSortChange,
                    models,
                    isCreating,
                    rollTitle,
                    uiMode,
                    introModel,
                    onTopBarAction,
                    viewModel,
                    coroutineScope,
                    modelsState,
                    connectionState,
                    favoritesOnly,
                    sortMode,
                    bannerIndexState,
                )
            },
        )

        // Tinted haze strip behind the top bar, sized to the measured top bar height.
        Box(
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(with(LocalDensity.current) { topBarHeightPx.intValue.toDp() })
                    .hazeEffect(topBarHazeState) {
                                // Follows topBarTintArgb through a 180 ms tween instead of jumping
                                // to the new colour.
                                backgroundColor = animatedTopBarTint
                            },
        )

        // Aligned to the top over the main view. Its factory is remembered with no keys, so it is
        // built once for this composition.
        AndroidView(
            factory = remember { StateSetterAction(selectedCamera, 9) as (android.content.Context) -> android.view.View },
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth(),
        )
    }

    // Intro screen overlay
    introModel.value?.let { model ->
        val coverUrl = resolveIntroCoverUrl(context, model, connectionState.value)
        // Drawn after the Box, so it lies above the whole screen while introModel is set.
        FilmModelIntroScreen(
            model = model,
            onBack = { introModel.value = null },
            coverOverride = coverUrl,
            // Creating a roll from the intro goes on with the model shown, like picking it.
            rollFilterContent = if (onCoverSelected != null) {
                // Keyed on onCoverSelected and model so the same lambda is kept between
                // recompositions. It clears the overlay before passing the model on.
                remember(onCoverSelected, model) {
                    { _: String, _: String, _: String?, _: Int, _: Boolean ->
                        introModel.value = null
                        onCoverSelected(model)
                    }
                }
            } else {
                // Without onCoverSelected there is no create action from the intro.
                null
            },
            rollFilters = RollTypes.rollTypes as List<String>,
            showStats = connectionState.value,
            onDismiss = { introModel.value = null },
            onItemSelected = remember(onCoverClick, model, coverUrl) { { _: HomeItemSelection -> onCoverClick(model, coverUrl) } },
        )
    }
}

// Uses the cover saved for this model when requested and present, otherwise the model's own cover.
fun resolveIntroCoverUrl(context: Context, model: FilmModel, useSelectedCover: Boolean) =
    if (!useSelectedCover) {
        // When the saved cover is not wanted, the model's own cover is returned without reading
        // preferences.
        model.coverUrl
    } else {
        val coverPrefs = context.getSharedPreferences("selrotec_create_roll", Context.MODE_PRIVATE)
        // If the stored value for model id 42 under "selected_cover_42" is missing or blank,
        // model.coverUrl is used.
        val selectedCover = coverPrefs.getString("selected_cover_${model.id}", null)?.takeIf { it.isNotBlank() } ?: model.coverUrl
        selectedCover
    }

/**
 * Turns each list entry into a string key. Single-instance items get fixed keys, headers are keyed
 * by title and models by film id, so a model with id "abc" gives "model:abc". Two headers with the
 * same title get the same key, and any other item type throws IllegalArgumentException.
 */
fun rollItemKey(item: ErrorDisplayState): String =
    when (item) {
        SearchBannerItem -> "promo"
        is Header2 -> "header:${item.title}"
        is ModelItem -> "model:${item.film.id}"
        is ErrorState -> "error"
        CustomItem -> "custom_hint"
        // ProUpsellItem maps to the key "load_more", not a name based on its own.
        ProUpsellItem -> "load_more"
        else -> throw IllegalArgumentException(item.toString())
    }
