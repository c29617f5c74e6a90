package unnamed

import android.graphics.Bitmap
import android.graphics.Typeface
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.zIndex
import coil.Coil
import com.selrotec.R
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import java.util.Locale
import kotlin.math.max

/*
 * Contact sheet screen: renders the roll's photos into an index sheet bitmap and
 * shows it with a top bar, an upgrade banner or popup, export progress, a flash
 * overlay and the scale adjust bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactSheetScreen(
    photos: List<*>,
    filmRoll: FilmRollEntity,
    models: List<FilmModel>,
    viewModel: FilmRollViewModel,
    onBack: () -> Unit,
    onPreview: (Boolean) -> Unit = {},
    onShare: (Boolean) -> Unit = {},
    showActions: Boolean,
    isPro: Boolean,
    isSelectionMode: Boolean,
    canRetry: Boolean,
    lightBackground: Boolean,
    onRetry: () -> Unit,
    title: String?,
    onBanner: () -> Unit,
    flashRequestId: Long,
    onSaveAll: () -> Unit,
) {
    val darkBackground = !lightBackground
    LaunchedEffect(darkBackground, lightBackground) {
        applySheetBackground(darkBackground, lightBackground)
    }
    val context = LocalContext.current
    val campaign = remember(context) { MarketingCampaigns.getCampaign(context, "index_sheet_banner") }
    val density = LocalDensity.current
    val imageLoader = Coil.imageLoader(context)

    // Prefers the matched model's trimmed brandEn, then its brand. It is empty when modelId is
    // null or no model matches.
    val modelBrand = remember(filmRoll.modelId, models, filmRoll.model) {
        val modelId = filmRoll.modelId
        val matched = if (modelId != null) models.firstOrNull { it.id == modelId } else null
        val brandEn = matched?.brandEn?.trim().orEmpty()
        if (brandEn.isNotEmpty()) brandEn else matched?.brand ?: ""
    }
    // Prefers the trimmed short edge label, then the model name, then the roll's own trimmed model
    // text when nothing matches.
    val modelName = remember(filmRoll.modelId, models, filmRoll.model) {
        val modelId = filmRoll.modelId
        val matched = if (modelId != null) models.firstOrNull { it.id == modelId } else null
        val edgeLabel = matched?.edgeLabelShort?.trim().orEmpty()
        if (edgeLabel.isNotEmpty()) edgeLabel else matched?.name ?: filmRoll.model.trim()
    }
    val filmModelsCache by viewModel.filmModelsCache.collectAsState()
    // filmModelsCache and models are keys even though the call takes neither directly. A cache
    // refresh therefore re-resolves the layout.
    val layoutInfo = remember(
        filmRoll.id,
        filmRoll.modelId,
        filmRoll.frameFormat,
        filmRoll.frameSize,
        filmRoll.frameSizeId,
        models,
        isPro,
        filmModelsCache,
    ) {
        viewModel.resolveRollLayout(filmRoll, isPro)
    }
    // Selection mode always splits with the flag set to true. Otherwise splitting only happens
    // when the split state JSON is non-blank, and the raw photos are used as they are.
    val adjustedPhotos = remember(filmRoll.id, photos, isSelectionMode, filmRoll.halfFrameSplitStateJson) {
        if (isSelectionMode) {
            viewModel.getSplitAdjustedPhotos(filmRoll, true)
        } else {
            val split = filmRoll.halfFrameSplitStateJson
            if (!split.isNullOrBlank()) viewModel.getSplitAdjustedPhotos(filmRoll, false) else photos
        }
    }
    val templateKind = remember(filmRoll.id, filmRoll.modelId, filmRoll.frameFormat, filmRoll.frameSize, models, isPro) {
        viewModel.getTemplateKind(filmRoll, isPro)
    }
    val sizeCategory = remember(filmRoll.frameFormat, layoutInfo.format.label) {
        viewModel.catalog.sizeMasterCategoryForFormatName(layoutInfo.format.label)
    }
    // Keyed on photo count, not the list, so reordering the same photos does not log again.
    LaunchedEffect(filmRoll.id, templateKind, layoutInfo, sizeCategory, adjustedPhotos.size) {
        logSheetConfiguration(filmRoll, templateKind, layoutInfo, sizeCategory, adjustedPhotos)
    }
    val indexStyle = remember(filmRoll.frameFormat, modelBrand, modelName) {
        IndexStyle.resolve(modelBrand, modelName, filmRoll.frameFormat)
    }

    val configuration = LocalConfiguration.current
    val maxSheetWidthPx = remember(density) { with(density) { 1350.8182f.dp.toPx() } }
    val screenWidthPx = remember(density, configuration.screenWidthDp) {
        with(density) { configuration.screenWidthDp.dp.toPx() }
    }
    // The sheet is rendered at least as wide as the reference width.
    val renderWidthPx = remember(maxSheetWidthPx, screenWidthPx) { max(maxSheetWidthPx, screenWidthPx) }
    // Each face falls back on its own to the bold base app font when loading returns null.
    val typefaces = remember(context) {
        val fallback = Typeface.create(AppFonts.base(context), Typeface.BOLD)
        SheetTypefaces(
            FontLoader.load(context, R.font.context_reprise_ssi_bold) ?: fallback,
            FontLoader.load(context, R.font.context_reprise_expanded_ssk_bold) ?: fallback,
            FontLoader.load(context, R.font.zurich_black_bt) ?: fallback,
            FontLoader.load(context, R.font.modes) ?: fallback,
        )
    }
    val scaleStore = remember(context) { SheetScaleStore(context) }
    val preferences = remember(context) { SheetPreferences(context) }
    // The scale is stored per trimmed title when one is given, and per roll id otherwise. Rolls
    // with the same title share one saved scale.
    val scaleKey = title?.trim()?.takeIf { it.isNotEmpty() } ?: filmRoll.id

    val sheetBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val renderedPageCount = remember { mutableIntStateOf(0) }
    val totalPageCount = remember { mutableIntStateOf(0) }
    val pageIndex = remember { mutableIntStateOf(0) }
    val bitmap = sheetBitmap.value
    // Tells the caller whether a preview bitmap exists.
    LaunchedEffect(bitmap) {
        onPreview(sheetBitmap.value != null)
    }
    val renderLock = remember { RenderLocks.create() }
    val exportState = remember { mutableStateOf(ExportState.Idle) }
    val zoomScale = remember { mutableFloatStateOf(1.0f) }
    val zoomOffset = remember { mutableStateOf(Offset.Zero) }
    // The saved scale reloads whenever scaleKey changes. draftScale is only seeded once from the
    // first saved value and is not reset here when the key changes.
    val savedScale = remember(scaleKey) { mutableFloatStateOf(scaleStore.getScale(scaleKey)) }
    val draftScale = remember { mutableFloatStateOf(savedScale.floatValue) }
    val isAdjustingScale = remember { mutableStateOf(false) }
    val adjustPreview = remember { mutableStateOf<Bitmap?>(null) }
    val isScaleDirty = remember { mutableStateOf(false) }

    // 135 film with a wide ("\u5bbd\u5e45") frame size always uses the wide layout.
    val isWidePanorama = remember(filmRoll.frameFormat, filmRoll.frameSize) {
        // Only a format of exactly "135" after trimming qualifies. The size is normalized,
        // lowercased, stripped of spaces and has '×' turned into 'x' before matching.
        if (filmRoll.frameFormat?.trim() != "135") {
            false
        } else {
            val size = FrameSizes.normalize(filmRoll.frameSize).lowercase(Locale.ROOT)
            size.replace(" ", "").replace('\u00d7', 'x').contains("\u5bbd\u5e45")
        }
    }
    val wideLayoutEnabled = remember { mutableStateOf(preferences.isWideLayoutEnabled()) }
    // A panorama frame forces the wide layout whatever the stored preference says.
    val useWideLayout = wideLayoutEnabled.value || isWidePanorama
    val showRenderError = remember { mutableStateOf(false) }
    val showMoreMenu = remember { mutableStateOf(false) }
    // While adjusting, the top bar actions work with the draft scale instead of the saved one.
    val effectiveScale = if (isAdjustingScale.value) draftScale.floatValue else savedScale.floatValue
    // Parsed as (campaign == null && lightBackground) || adjusting, negated. So the upgrade UI is
    // hidden while adjusting the scale, and on a light background it only appears when a campaign
    // exists.
    val showUpgrade = !(campaign == null && lightBackground || isAdjustingScale.value)

    LaunchedEffect(renderWidthPx, lightBackground, darkBackground) {
        prepareSheetRendering(density, context, configuration, screenWidthPx, renderWidthPx, lightBackground, darkBackground)
    }
    val scope = rememberCoroutineScope()
    val colorScheme = MaterialTheme.colorScheme
    colorScheme.onSurface.copy(alpha = 0.38f)
    val view = LocalView.current

    // Every key restarts the full render. That includes isAdjustingScale, exportState and
    // savedScale, so entering or leaving adjust mode, changing export state or confirming a new
    // scale all re-render.
    LaunchedEffect(
        adjustedPhotos,
        scaleKey,
        filmRoll.modelId,
        renderWidthPx,
        indexStyle.id,
        modelBrand,
        modelName,
        showActions,
        layoutInfo,
        isPro,
        isSelectionMode,
        savedScale.floatValue,
        wideLayoutEnabled.value,
        isWidePanorama,
        templateKind,
        isAdjustingScale.value,
        exportState.value,
    ) {
        renderContactSheet(
            adjustedPhotos, isWidePanorama, renderLock, context, isAdjustingScale, exportState, showRenderError,
            isScaleDirty, pageIndex, sheetBitmap, renderedPageCount, totalPageCount, wideLayoutEnabled, imageLoader,
            filmRoll, viewModel, layoutInfo, indexStyle, typefaces, showActions, modelBrand, modelName, isPro,
            isSelectionMode, renderWidthPx, templateKind, lightBackground, savedScale, scope,
        )
    }
    // Live preview while the slider moves. The scale is passed in directly, so savedScale is
    // untouched until confirmation.
    val rerenderSheet: (Float) -> Unit = { scale ->
        rerenderContactSheet(
            scope, adjustPreview, isWidePanorama, renderLock, isAdjustingScale, pageIndex, wideLayoutEnabled,
            context, imageLoader, adjustedPhotos, filmRoll, viewModel, layoutInfo, indexStyle, typefaces,
            showActions, modelBrand, modelName, isPro, isSelectionMode, renderWidthPx, templateKind,
            lightBackground, sheetBitmap, scale,
        )
    }

    val isZoomed = remember { mutableStateOf(false) }
    val zoomFocus = remember { mutableStateOf<Offset?>(null) }
    // Reveal, flash and shutter state are keyed by roll id. A different roll replays the
    // animation, while recomposition of the same roll does not.
    val flashPlayed = remember(filmRoll.id) { mutableStateOf(false) }
    val revealProgress = remember(filmRoll.id) { Animatable(0f) }
    val flashAlpha = remember(filmRoll.id) { Animatable(0f) }
    val shutterProgress = remember(filmRoll.id) { Animatable(0f) }
    val sheetShownAt = remember(filmRoll.id) { mutableLongStateOf(0L) }
    LaunchedEffect(filmRoll.id) {
        recordSheetShown(sheetShownAt)
    }
    // Reports again when the background, template or photo count changes, not only when the bitmap
    // does.
    LaunchedEffect(sheetBitmap.value, darkBackground, templateKind, adjustedPhotos.size) {
        onPreview(sheetBitmap.value != null)
    }
    LaunchedEffect(sheetBitmap.value, flashRequestId, sheetShownAt.longValue, filmRoll.id) {
        playCaptureFlash(
            flashRequestId, viewModel, flashAlpha, shutterProgress, revealProgress, onSaveAll, sheetBitmap,
            flashPlayed, sheetShownAt,
        )
    }
    // A new sheet key resets the zoom.
    LaunchedEffect(scaleKey) {
        zoomFocus.value = null
        zoomScale.floatValue = 1.0f
        zoomOffset.value = Offset.Zero
        isZoomed.value = false
    }

    // Stays black until a bitmap exists, whatever the background setting.
    val backgroundColor = if (sheetBitmap.value == null) {
        Color.Black
    } else if (!lightBackground) {
        Color.Black
    } else {
        Color.White
    }
    val topBarHeightPx = remember { mutableIntStateOf(0) }
    // Uses the default bar height until the bar has been measured. After that, any positive
    // measured height wins.
    var topInsetPx = with(density) { ContactSheetDimens.TopBarHeight.roundToPx() }
    if (topBarHeightPx.intValue > 0) {
        topInsetPx = topBarHeightPx.intValue
    }
    val topInset = with(density) { topInsetPx.toDp() }
    // Dark backgrounds get the popup and light ones the banner. Both need showUpgrade, so a
    // light-background banner always has a campaign.
    val showPopup = showUpgrade && !lightBackground
    val showBanner = showUpgrade && lightBackground
    // Chrome fades in with the reveal only once a sheet exists. The placeholder chrome is fully
    // opaque.
    val chromeAlpha = if (sheetBitmap.value != null) revealProgress.value else 1.0f
    val isPlaceholder = sheetBitmap.value == null
    val interactionSource = remember { MutableInteractionSource() }
    // Keyed on isPlaceholder so the effect is redone when rendering finishes.
    DisposableEffect(view, isPlaceholder) {
        keepScreenOn(view, isPlaceholder)
    }
    DisposableEffect(view, darkBackground) {
        useLightStatusBar(view, darkBackground)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .graphicsLayer { }
            .drawWithContent { drawShutter(shutterProgress.value) }
            .then(
                if (sheetBitmap.value != null && !isAdjustingScale.value) {
                    // A no-op click with no indication absorbs taps on the shown sheet. It is off
                    // while adjusting so the adjust bar gets input.
                    Modifier.clickable(interactionSource = interactionSource, indication = null) { }
                } else {
                    Modifier
                },
            ),
    ) {
        if (sheetBitmap.value == null) {
            // A full-size no-op click stops touches reaching anything underneath while rendering.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { },
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = Color.White)
                    Spacer(modifier = Modifier.height(12.dp))
                    // The counted progress text is only used when the sheet has more than one
                    // page.
                    Text(
                        text = if (totalPageCount.intValue > 1) {
                            "\u6b63\u5728\u5408\u6210\u7d22\u5f15\u56fe ${renderedPageCount.intValue} / ${totalPageCount.intValue}"
                        } else {
                            "\u6b63\u5728\u751f\u6210\u7d22\u5f15\u56fe"
                        },
                        color = Color.White.copy(alpha = 0.72f),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            val sheet = sheetBitmap.value!!
            // Reserves room at the bottom for the adjust bar while it is shown.
            val bottomInset = if (isAdjustingScale.value) ContactSheetDimens.AdjustBarSpace else 0.dp
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = revealProgress.value }
                    .background(if (!lightBackground) Color.Black else Color.White)
                    .padding(top = topInset, bottom = bottomInset),
            ) {
                ZoomableContactSheet(
                    density, sheet, darkBackground, topInsetPx, onShare, zoomScale, zoomOffset, isZoomed, scope,
                    zoomFocus,
                )
            }
        }

        // The placeholder sits on black, so icons are white on a transparent bar. Otherwise the
        // bar is white with dark icons.
        val topBarContentColor = if (isPlaceholder) Color.White else Color(0xFF1C1C1E)
        val topBarDisabledColor = if (isPlaceholder) {
            Color.White.copy(alpha = 0.38f)
        } else {
            Color.Black.copy(alpha = 0.32f)
        }
        val topBarColors = TopAppBarDefaults.topAppBarColors(
            containerColor = if (isPlaceholder) Color.Transparent else Color.White,
            navigationIconContentColor = topBarContentColor,
            actionIconContentColor = topBarContentColor,
        )
        TopAppBar(
            title = { },
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .graphicsLayer { alpha = chromeAlpha }
                .onGloballyPositioned { topBarHeightPx.intValue = it.size.height },
            navigationIcon = { ContactSheetBackButton(topBarContentColor, onBack) },
            actions = {
                ContactSheetTopBarActions(
                    scope, context, canRetry, onRetry, imageLoader, adjustedPhotos, filmRoll, viewModel,
                    layoutInfo, indexStyle, typefaces, showActions, modelBrand, modelName, isPro,
                    isSelectionMode, effectiveScale, useWideLayout, renderWidthPx, templateKind, sheetBitmap,
                    exportState, isAdjustingScale, showRenderError, topBarContentColor, topBarDisabledColor,
                    showMoreMenu, preferences, isWidePanorama, renderLock, lightBackground, savedScale,
                    wideLayoutEnabled, pageIndex, draftScale,
                )
            },
            colors = topBarColors,
        )

        if (showBanner) {
            val headline = campaign?.headline
                ?: "PRO\u53ef\u4efb\u610f\u4fdd\u5b58\u4e0e\u5206\u4eab\u7d22\u5f15\u56fe"
            val bannerImage = if (campaign != null) {
                R.drawable.marketing_campaign_banner
            } else {
                R.drawable.camera_cover_coupon
            }
            val ctaText = campaign?.ctaText ?: "\u6210\u4e3a"
            MarketingBanner(
                headline,
                onBanner,
                Modifier
                    .align(Alignment.BottomCenter)
                    .graphicsLayer { alpha = chromeAlpha }
                    .navigationBarsPadding(),
                bannerImage,
                2,
                ctaText = ctaText,
                showProBadge = campaign == null,
            )
        }

        if (showPopup) {
            Popup(
                alignment = Alignment.BottomCenter,
                properties = PopupProperties(false, false, false, false),
            ) {
                UpgradePopupContent(campaign, viewModel, chromeAlpha, onBanner)
            }
        }

        if (exportState.value != ExportState.Idle) {
            // The message is chosen by the ordinal of ExportState. Reordering its entries changes
            // which text appears, and any entry past the third throws.
            val exportMessage = when (exportState.value.ordinal) {
                0 -> ""
                1 -> "\u6b63\u5728\u751f\u6210\u5e76\u51c6\u5907\u5206\u4eab\u2026"
                2 -> "\u6b63\u5728\u4fdd\u5b58\u5230\u76f8\u518c\u2026"
                else -> throw NoWhenBranchMatchedException()
            }
            // Dims the screen and swallows clicks so nothing can be triggered during export.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.45f))
                    .clickable { },
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(
                        color = colorScheme.primary,
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = exportMessage,
                        color = Color.White,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        // Skips composing the overlay once the flash has nearly faded out.
        if (flashAlpha.value > 0.01f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White.copy(alpha = flashAlpha.value)),
            )
        }

        if (isAdjustingScale.value) {
            // zIndex 20 keeps the bar above the banner and overlays drawn earlier in this Box.
            ContactSheetCropAdjustBar(
                draftScale.floatValue,
                { scale ->
                    draftScale.floatValue = scale
                    // Every slider change updates the draft and triggers a new preview render.
                    rerenderSheet(scale)
                },
                {
                    // Persists the draft under scaleKey and leaves adjust mode.
                    confirmSheetScale(
                        scaleStore, scaleKey, adjustPreview, draftScale, savedScale, isScaleDirty, isAdjustingScale,
                    )
                },
                Modifier
                    .align(Alignment.BottomCenter)
                    .zIndex(20f)
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 24.dp),
            )
        }
    }
}
