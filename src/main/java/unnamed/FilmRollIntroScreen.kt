/*
 * Builds the Compose intro screen for a film, reached either from a saved roll entity or from a
 * film model. FilmRollIntroScreen and FilmModelIntroScreen each prefer the cached FilmModel from
 * FilmRollViewModel over their input. From it they derive the description, cover, gallery, title
 * and spec rows, then hand everything to FilmRollIntroContent. That composable keeps the
 * per-screen state: the photo pager, the palette-based background and a chain of dialogs (type
 * picker, custom type, leave confirmation) that ends in rollFilterContent with a roll draft,
 * followed by onBack. While showStats is true, creation waits in pendingRoll until the caller
 * clears showStats.
 */
package unnamed

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel

/**
 * Shared body for both intro screens. rollFilterContent receives film id, roll type, cover URL,
 * page index and default-cover flag in the same order as the RollDraft fields. Roll creation is
 * offered only when that callback exists and rollFilters is non-empty.
 */
@Composable
fun FilmRollIntroContent(
    coverUrl: String?,
    description: String,
    title: String,
    brand: String?,
    filmModel: FilmModel?,
    onBack: () -> Unit,
    photos: List<String>,
    selectedCover: String?,
    rollFilterContent: ((String, String, String?, Int, Boolean) -> Unit)?,
    rollFilters: List<String>,
    showStats: Boolean,
    onDismiss: (() -> Unit)?,
    filmId: String,
    coverRevision: Int?,
    frameSpecs: List<Pair<String, String>>,
    onItemSelected: (HomeItemSelection) -> Unit,
    isDisposable: Boolean,
    onItemAction: (HomeItemSelection) -> Unit
) {
    // System back goes straight to onBack without clearing pendingRoll or any open dialog state.
    BackHandler(onBack = onBack)
    ScreenSetupEffect()
    val context = LocalContext.current
    val view = LocalView.current
    // Forces the status bar appearance flag to false while this screen is shown and puts back the
    // previous value on dispose. When the view's context is not an Activity the controller is null
    // and nothing changes.
    DisposableEffect(view) {
        val controller = (view.context as? Activity)?.window?.let { WindowCompat.getInsetsController(it, view) }
        val wasLightStatusBars = controller?.isAppearanceLightStatusBars ?: false
        controller?.isAppearanceLightStatusBars = false
        onDispose {
            controller?.isAppearanceLightStatusBars = wasLightStatusBars
        }
    }
    val introViewModel = hiltViewModel<FilmIntroViewModel>()
    val introState = introViewModel.uiState.collectAsState()

    // Reloads intro data whenever filmId changes, including a switch to a different film while
    // this composable stays on screen.
    LaunchedEffect(filmId) {
        introViewModel.load(filmId)
    }

    val hasMultiplePhotos = photos.size > 1
    // A pager exists only for two or more photos. Its first page is the index of selectedCover:
    // with photos [a, b, c] and selectedCover c it opens on page 2, and with an unknown cover
    // indexOf gives -1 and it falls back to 0. initialPage is read only when the state is first
    // remembered.
    val pagerState: PagerState? = if (hasMultiplePhotos) {
        val initialPage = if (!selectedCover.isNullOrEmpty()) {
            photos.indexOf(selectedCover).takeIf { it >= 0 } ?: 0
        } else {
            0
        }
        rememberPagerState(initialPage = initialPage) { photos.size }
    } else {
        null
    }
    // With zero or one photo the page is fixed at 0 and the shown cover is coverUrl rather than
    // photos[0].
    val currentPage = pagerState?.currentPage ?: 0
    val displayedCover = if (hasMultiplePhotos) photos.getOrNull(currentPage) else coverUrl
    // The index of the chosen cover is recomputed each composition so it can be compared with the
    // visible page. With selectedIndex 2 and the user on page 0, isCoverChanged and isFirstPage
    // are both true.
    val selectedIndex = if (!selectedCover.isNullOrBlank() && photos.isNotEmpty()) {
        photos.indexOf(selectedCover).takeIf { it >= 0 } ?: 0
    } else {
        0
    }
    val isCoverChanged = hasMultiplePhotos && currentPage != selectedIndex
    val isFirstPage = hasMultiplePhotos && currentPage == 0

    val pendingRoll = remember { mutableStateOf<RollDraft?>(null) }
    val showDismissConfirm = remember { mutableStateOf(false) }
    val showRollTypePicker = remember { mutableStateOf(false) }
    val showCustomRollType = remember { mutableStateOf(false) }
    val canCreateRoll = rollFilterContent != null && rollFilters.isNotEmpty()

    // currentPage and isFirstPage are remember keys, so the lambda always builds its draft from
    // the page visible at the moment of selection. pendingRoll and showDismissConfirm are
    // remembered state objects and need no key.
    val onRollTypeSelected: (String) -> Unit =
        remember(photos, currentPage, isFirstPage, showStats, rollFilterContent, filmId, onBack) {
            { rollType ->
                val draft = RollDraft(
                    filmId = filmId,
                    rollType = rollType,
                    coverUrl = photos.getOrNull(currentPage),
                    pageIndex = currentPage,
                    isDefaultCover = isFirstPage
                )
                if (showStats) {
                    // The stats sheet has to be closed before the roll is created
                    pendingRoll.value = draft
                    // Only the confirmation dialog opens here; the roll is created later by the
                    // effect below, once showStats turns false.
                    showDismissConfirm.value = true
                } else {
                    rollFilterContent?.invoke(
                        draft.filmId,
                        draft.rollType,
                        draft.coverUrl,
                        draft.pageIndex,
                        draft.isDefaultCover
                    )
                    // Leaves the screen right after the roll callback has run.
                    onBack()
                }
            }
        }

    // Creates the pending roll once the stats sheet is gone
    LaunchedEffect(showStats, pendingRoll.value) {
        val draft = pendingRoll.value
        if (!showStats && draft != null) {
            rollFilterContent?.invoke(
                draft.filmId,
                draft.rollType,
                draft.coverUrl,
                draft.pageIndex,
                draft.isDefaultCover
            )
            // Clearing the draft restarts this effect with null, which does nothing, so the same
            // draft cannot be sent twice.
            pendingRoll.value = null
            onBack()
        }
    }

    val backgroundColor = remember { mutableStateOf(Color(0xFF141414)) }
    val paletteColors = remember { mutableStateOf(emptyList<Color>()) }
    // Palette extraction restarts each time the shown cover changes, which cancels the previous
    // run. An empty colour list or a null cover leaves the background at the fallback colour.
    LaunchedEffect(displayedCover) {
        val colors = CoverPalette.extractColors(context, displayedCover)
        paletteColors.value = colors
        backgroundColor.value = colors.firstOrNull() ?: Color(0xFF141414)
    }

    val contentVisible = remember { mutableStateOf(false) }
    // Visibility starts false and turns true after the first composition, so AnimatedVisibility
    // plays its 300 ms fade-in instead of showing the content at once.
    LaunchedEffect(Unit) {
        contentVisible.value = true
    }

    // This screen offers no roll list action
    val onViewRolls: (() -> Unit)? = remember(onItemSelected, filmId) { null }

    // Cancelling drops the pending draft. Confirming hides the dialog but keeps the draft, so the
    // roll is created once showStats becomes false. If onDismiss is null the draft just stays
    // pending.
    if (showDismissConfirm.value) {
        val closeDismissConfirm: () -> Unit = remember {
            {
                showDismissConfirm.value = false
                pendingRoll.value = null
            }
        }
        Dialog(onDismissRequest = closeDismissConfirm) {
            ConfirmLeaveContent(
                onCancel = closeDismissConfirm,
                onConfirm = {
                    showDismissConfirm.value = false
                    onDismiss?.invoke()
                }
            )
        }
    }
    // Choosing a type closes the picker before handing the value on. The custom option swaps the
    // picker for the free-text dialog.
    if (showRollTypePicker.value) {
        val closeRollTypePicker: () -> Unit = remember { { showRollTypePicker.value = false } }
        Dialog(onDismissRequest = closeRollTypePicker) {
            RollTypePickerContent(
                rollTypes = rollFilters,
                onDismiss = closeRollTypePicker,
                onSelect = { rollType ->
                    closeRollTypePicker()
                    onRollTypeSelected(rollType)
                },
                onCustomType = {
                    closeRollTypePicker()
                    showCustomRollType.value = true
                }
            )
        }
    }
    // A confirmed custom type takes the same path as a picked one, including the showStats
    // deferral.
    if (showCustomRollType.value) {
        val closeCustomRollType: () -> Unit = remember { { showCustomRollType.value = false } }
        Dialog(onDismissRequest = closeCustomRollType) {
            CustomRollTypeContent(
                onDismiss = closeCustomRollType,
                onConfirm = onRollTypeSelected
            )
        }
    }

    // Only the details are gated on isIntroContentReady; the dialogs above are composed either
    // way.
    if (isIntroContentReady()) {
        Box(modifier = Modifier.fillMaxSize()) {
            AnimatedVisibility(
                visible = contentVisible.value,
                modifier = Modifier.fillMaxSize(),
                enter = fadeIn(animationSpec = tween(durationMillis = 300))
            ) {
                // onCreateRoll only opens the type picker, so every roll creation passes through
                // onRollTypeSelected.
                FilmIntroDetails(
                    coverUrl = coverUrl,
                    description = description,
                    title = title,
                    brand = brand,
                    filmModel = filmModel,
                    photos = photos,
                    pagerState = pagerState,
                    currentPage = currentPage,
                    coverRevision = coverRevision,
                    frameSpecs = frameSpecs,
                    isDisposable = isDisposable,
                    isCoverChanged = isCoverChanged,
                    isFirstPage = isFirstPage,
                    canCreateRoll = canCreateRoll,
                    onBack = onBack,
                    onItemAction = onItemAction,
                    onViewRolls = onViewRolls,
                    introState = introState.value,
                    backgroundColor = backgroundColor.value,
                    paletteColors = paletteColors.value,
                    onCreateRoll = { showRollTypePicker.value = true }
                )
            }
        }
    }
}

/**
 * Intro screen for a saved roll entity. Entity fields fill in when no matching film model is
 * found.
 */
@Composable
fun FilmRollIntroScreen(
    entity: FilmRollEntity,
    models: List<FilmModel>,
    onBack: () -> Unit,
    rollFilterContent: ((String, String, String?, Int, Boolean) -> Unit)?,
    rollFilters: List<String>? = RollTypes.rollTypes as List<String>,
    showStats: Boolean,
    onDismiss: () -> Unit,
    onItemSelected: (HomeItemSelection) -> Unit
) {
    val focusManager = LocalFocusManager.current
    val viewModel = hiltViewModel<FilmRollViewModel>()
    val cameraModels by viewModel.filmModelsCache.collectAsState()

    // Requests the model for the entity's raw modelId. The cache lookup below compares against the
    // trimmed id.
    LaunchedEffect(entity.modelId) {
        viewModel.filmRepository.ensureFilmModelAvailable(entity.modelId, true)
    }
    // Drops focus held by any earlier screen, once, on first composition.
    LaunchedEffect(Unit) {
        focusManager.clearFocus(force = true)
    }
    // Evaluated on every composition, so a model arriving later in the cache replaces the helper's
    // match.
    val modelInfo = cameraModels.firstOrNull { it.id == entity.modelId?.trim() }
        ?: SelrotecHelpers.findModelForEntity(entity, models)
    // Only a null or empty description falls back to the built-in text; a blank one such as " " is
    // kept.
    val description = modelInfo?.description
        ?.takeIf { it.isNotEmpty() }
        ?: "这款胶卷以其独特的色彩表现和细腻的颗粒质感著称。它能够适应多种拍摄环境,无论是明亮的户外还是光线不足的室内,都能捕捉到令人惊叹的细节。胶卷的宽容度极高,能够保留丰富的高光和阴影细节,为摄影师提供了广阔的创作空间。其独特的色彩倾向赋予照片一种难以复制的复古韵味,是记录生活、表达情感的绝佳选择。"
    val coverUrl = remember(entity.coverUrl, modelInfo) {
        // Blank covers and covers served by the API host are not used
        val rawCoverUrl = entity.coverUrl?.takeUnless { it.isBlank() || it.contains("api.studio.example") }
        val modelCoverUrls = modelInfo?.coverUrls?.filter { it.isNotBlank() }.orEmpty()
        // Examples: model covers [x, y] and entity cover y gives y; entity cover z gives the
        // model's coverUrl. With no model the filtered entity cover is used. With a model that
        // lists no covers, the entity cover is used, else the model's.
        when {
            modelInfo == null -> rawCoverUrl
            modelCoverUrls.isNotEmpty() -> {
                if (rawCoverUrl != null && modelCoverUrls.contains(rawCoverUrl)) {
                    rawCoverUrl
                } else {
                    modelInfo.coverUrl
                }
            }
            else -> rawCoverUrl ?: modelInfo.coverUrl
        }
    }
    // The model's coverUrls are used as given, blanks included. Otherwise the gallery is the
    // single resolved cover, or empty.
    val galleryUrls = remember(modelInfo) {
        modelInfo?.coverUrls
            ?.takeIf { it.isNotEmpty() }
            ?: listOfNotNull(coverUrl)
                .filter { it.isNotBlank() }
    }
    // Title order: built model title, then a non-blank entity model name, then the entity name.
    val title = modelInfo?.let(::buildTitle)
        ?: entity.model.takeIf { it.isNotBlank() }
        ?: entity.name
    val brand = modelInfo?.displayBrand
    // Empty when no model matched. This value still goes to the intro view model's load and into
    // any roll draft.
    val filmId = modelInfo?.id.orEmpty()
    val coverRevision = modelInfo?.coverRevision
    val specs = buildSpecPairs(modelInfo, entity.frameFormat)
    val isDisposable = modelInfo?.isDisposable == true
    // Only StatusUpdated, compared by identity, triggers a reload of the home rolls; every other
    // selection is ignored here.
    val handleItemSelected: (HomeItemSelection) -> Unit = remember(viewModel, entity) {
        { selection ->
            if (selection === HomeItemSelection.StatusUpdated) {
                // A roll's status changed on the intro screen: the home rolls are reloaded.
                FilmRollViewModel.refreshRolls(viewModel)
            }
        }
    }

    FilmRollIntroContent(
        coverUrl = coverUrl,
        description = description,
        title = title,
        brand = brand,
        filmModel = modelInfo,
        onBack = onBack,
        photos = galleryUrls,
        selectedCover = coverUrl,
        rollFilterContent = rollFilterContent,
        rollFilters = rollFilters ?: RollTypes.rollTypes as List<String>,
        showStats = showStats,
        onDismiss = onDismiss,
        filmId = filmId,
        coverRevision = coverRevision,
        frameSpecs = specs,
        onItemSelected = onItemSelected,
        isDisposable = isDisposable,
        onItemAction = handleItemSelected
    )
}

/**
 * Intro screen for a film model. With the default null rollFilterContent, canCreateRoll is false
 * and no roll can be created.
 */
@Composable
fun FilmModelIntroScreen(
    model: FilmModel,
    onBack: () -> Unit,
    coverOverride: String? = null,
    rollFilterContent: ((String, String, String?, Int, Boolean) -> Unit)? = null,
    rollFilters: List<String> = RollTypes.rollTypes as List<String>,
    showStats: Boolean = false,
    onDismiss: (() -> Unit)? = null,
    onItemSelected: (HomeItemSelection) -> Unit
) {
    val focusManager = LocalFocusManager.current
    val viewModel = hiltViewModel<FilmRollViewModel>()
    val cameraModels by viewModel.filmModelsCache.collectAsState()

    LaunchedEffect(model.id) {
        viewModel.filmRepository.ensureFilmModelAvailable(model.id, true)
    }
    // Exact id match, no trimming; the passed model is used until the cache holds the same id.
    val modelInfo = cameraModels.firstOrNull { it.id == model.id } ?: model
    LaunchedEffect(Unit) {
        focusManager.clearFocus(force = true)
    }

    val description = modelInfo.description
        ?.takeIf { it.isNotEmpty() }
        ?: "这款胶卷以其独特的色彩表现和细腻的颗粒质感著称。它能够适应多种拍摄环境,无论是明亮的户外还是光线不足的室内,都能捕捉到令人惊叹的细节。胶卷的宽容度极高,能够保留丰富的高光和阴影细节,为摄影师提供了广阔的创作空间。其独特的色彩倾向赋予照片一种难以复制的复古韵味,是记录生活、表达情感的绝佳选择。"
    val galleryUrls = remember(modelInfo.coverUrls, modelInfo.coverUrl) {
        modelInfo.coverUrls
            ?.takeIf { it.isNotEmpty() }
            ?: listOfNotNull(modelInfo.coverUrl).filter { it.isNotBlank() }
    }
    // A blank override falls back to the model's own cover. It only picks the pager's starting
    // page.
    val normalizedCoverOverride = coverOverride
        ?.takeIf { it.isNotBlank() }
        ?: modelInfo.coverUrl
    // The cover is the first gallery entry, not the override. With a single photo this is what is
    // shown, and with none it is null.
    val coverUrl = galleryUrls.firstOrNull()
    val title = buildTitle(modelInfo)
    val brand = modelInfo.displayBrand
    val filmId = modelInfo.id
    val coverRevision = modelInfo.coverRevision
    // No entity is involved, so frame formats come only from the model.
    val specs = buildSpecPairs(modelInfo, null)
    val isDisposable = modelInfo.isDisposable
    val handleItemSelected: (HomeItemSelection) -> Unit = remember(viewModel, modelInfo) {
        { selection ->
            if (selection === HomeItemSelection.StatusUpdated) {
                FilmRollViewModel.refreshRolls(viewModel)
            }
        }
    }

    FilmRollIntroContent(
        coverUrl = coverUrl,
        description = description,
        title = title,
        brand = brand,
        filmModel = modelInfo,
        onBack = onBack,
        photos = galleryUrls,
        selectedCover = normalizedCoverOverride,
        rollFilterContent = rollFilterContent,
        rollFilters = rollFilters,
        showStats = showStats,
        onDismiss = onDismiss,
        filmId = filmId,
        coverRevision = coverRevision,
        frameSpecs = specs,
        onItemSelected = onItemSelected,
        isDisposable = isDisposable,
        onItemAction = handleItemSelected
    )
}

/**
 * A title that starts with the brand (case-sensitive) is rebuilt as brand, a space, then the rest
 * with runs of whitespace collapsed. For example, brand "Ab" and name "Ab  Cd   100" gives "Ab Cd
 * 100". A title equal to the brand, or not starting with it, comes back trimmed but otherwise
 * unchanged.
 */
private fun buildTitle(model: FilmModel): String {
    val resolvedTitle = model.displayName.trim()
    val resolvedBrand = model.displayBrand.trim()
    return if (
        resolvedBrand.isNotEmpty() &&
        resolvedTitle.startsWith(resolvedBrand)
    ) {
        val suffix = resolvedTitle.removePrefix(resolvedBrand).trim()
        if (suffix.isNotEmpty()) {
            resolvedBrand.trim().replace(Regex("\\s+"), " ") + " " + suffix.trim().replace(Regex("\\s+"), " ")
        } else {
            resolvedTitle
        }
    } else {
        resolvedTitle
    }
}

/**
 * Builds five label/value rows in a fixed order; any value that cannot be resolved becomes "--".
 */
private fun buildSpecPairs(
    modelInfo: FilmModel?,
    entityFrameFormat: String?
): List<Pair<String, String>> {
    // Model formats are trimmed, blanks dropped and the rest joined, so [" 35mm", "", "120 "]
    // gives "35mm / 120". If none are left, the entity's format is used, then "--".
    val frameFormat = modelInfo?.frameFormats.orEmpty()
        .map { it.format.trim() }
        .filter { it.isNotEmpty() }
        .joinToString(" / ")
        .ifEmpty { entityFrameFormat?.trim().orEmpty() }
        .ifEmpty { "--" }
    // Non-blank isoText wins over the numeric iso.
    val iso = modelInfo?.isoText?.trim()?.takeIf { it.isNotEmpty() }
        ?: modelInfo?.iso?.toString()
        ?: "--"
    val process = modelInfo?.processDisplay
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: modelInfo?.process?.trim()?.takeIf { it.isNotEmpty() }
        ?: "--"
    val filmType = modelInfo?.filmType?.displayName?.trim()?.takeIf { it.isNotEmpty() } ?: "--"
    // Only an explicit false picks the first label; true and null (including no model) both give
    // the second.
    val production = if (modelInfo?.inProduction == false) "停产" else "在产"
    return listOf(
        "类型" to filmType,
        "画幅尺寸" to frameFormat,
        "感光度" to iso,
        "冲洗工艺" to process,
        "是否在产" to production
    )
}
