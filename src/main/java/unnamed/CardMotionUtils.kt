/*
 * Renders a film roll's photos into a contact sheet bitmap and shows it on a screen with zoom,
 * export, flash and scale controls. ContactSheetScreen resolves the roll's model names, layout and
 * pipeline, then starts a render whose bitmap state switches the placeholder, revealed sheet, top
 * bar actions and overlays. renderSheet either calls renderLegacyContactSheet, which draws film
 * strips on a plain canvas, or loads the catalog template background and hands per-slot photo
 * loaders to the shared template renderer. renderPreviewBitmap and renderSheetWithLimits then
 * shrink results to edge and byte limits, while the offset helpers keep zoom and pan within the
 * scaled content.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.compose.ui.graphics.toArgb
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
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.compose.ui.zIndex
import coil.Coil
import coil.ImageLoader
import com.selrotec.R
import com.selrotec.data.model.Photo
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.contactSheetStyle
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import android.app.Activity
import android.content.res.Configuration
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Slider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.core.view.WindowCompat
import com.selrotec.data.model.FilmModelCatalogContactSheetStyle
import com.selrotec.data.remote.MarketingCampaignConfigDto
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Holds no mutable state of its own: the composables and helpers receive Compose state holders as
 * parameters, read and write them, and the screen's effects react to those writes.
 */
object CardMotionUtils {

/**
 * Floating bar for the crop scale. value is the draft scale the caller holds; onChange fires on
 * every slider move and onClose on the close button. The bar does not clamp the value itself; the
 * slider's 1.0 to 1.4 range and confirmSheetScale do that.
 */
@JvmStatic
@Composable
fun ContactSheetCropAdjustBar(
    value: Float,
    onChange: (Float) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier
) {
    val scheme = MaterialTheme.colorScheme
    // Remembered so the slider keeps the same press and drag state across recompositions while the
    // user is dragging.
    val interactionSource = remember { MutableInteractionSource() }
    // Black thumb and active track; inactive and disabled parts are faded onSurface
    val colors = SliderDefaults.colors(
        thumbColor = Color.Black,
        activeTrackColor = Color.Black,
        activeTickColor = Color.Black,
        inactiveTrackColor = scheme.onSurface.copy(alpha = 0.12f),
        inactiveTickColor = scheme.onSurface.copy(alpha = 0.24f),
        disabledThumbColor = scheme.onSurface.copy(alpha = 0.38f),
        disabledActiveTrackColor = scheme.onSurface.copy(alpha = 0.38f),
        disabledInactiveTrackColor = scheme.onSurface.copy(alpha = 0.12f)
    )
    // Nearly opaque surface (alpha 0.94) so the sheet under the bar stays faintly visible; width
    // follows the caller's modifier, which the screen pads and aligns to the bottom.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = scheme.surface.copy(alpha = 0.94f),
        tonalElevation = 2.dp,
        shadowElevation = 8.dp
    ) {
        // The scheme and the prebuilt slider colors are passed down so the inner content does not
        // read the theme again.
        CropAdjustBarContent(scheme, value, onChange, colors, interactionSource, onClose)
    }
}

/**
 * Lays out the label with the close button on one row, and the slider below it, inside 14 dp by 10
 * dp padding.
 */
@Composable
private fun CropAdjustBarContent(
    scheme: ColorScheme,
    value: Float,
    onChange: (Float) -> Unit,
    colors: SliderColors,
    interactionSource: MutableInteractionSource,
    onClose: () -> Unit
) {
    val displayModifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 14.dp, vertical = 10.dp)
    Column(modifier = displayModifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The label shows the value with two decimals, so a draft scale of 1.234 reads as
            // 1.23x; the close button sits at the far end because of SpaceBetween.
            CropAdjustBarLabelRow(value, scheme)
            IconButton(onClick = onClose) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Close adjust",
                    tint = scheme.onSurfaceVariant
                )
            }
        }
        // The slider reports each move straight to onChange; the screen writes the draft scale and
        // re-renders from that callback.
        CropAdjustBarSlider(value, onChange, colors, interactionSource)
    }
}

/*
 * Contact sheet screen: renders the roll's photos into an index sheet bitmap and
 * shows it with a top bar, an upgrade banner or popup, export progress, a flash
 * overlay and the scale adjust bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactSheetScreen(
    photos: List<Photo>,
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
    // Both flags are keys of the effect below and of the later render-prep effect, but that effect
    // only logs them.
    val darkBackground = !lightBackground
    LaunchedEffect(darkBackground, lightBackground) {
        applySheetBackground(darkBackground, lightBackground)
    }
    val context = LocalContext.current
    // Looked up once per context; a null campaign changes the banner image, hides the campaign
    // texts behind fixed defaults, shows the PRO badge and decides together with lightBackground
    // whether any upgrade prompt appears.
    val campaign = remember(context) { SelrotecUtils3.getActiveCampaign(context, "index_sheet_banner") }
    val density = LocalDensity.current
    // The shared Coil loader is passed to every render path so decoded photos and templates go
    // through one loader.
    val imageLoader = Coil.imageLoader(context)

    // Brand for the index style: the model matched by modelId, preferring its trimmed English
    // brand, then its brand, else an empty string. A null modelId or no match gives an empty
    // brand; a blank brandEn such as "  " falls through to brand.
    val modelBrand = remember(filmRoll.modelId, models, filmRoll.model) {
        val modelId = filmRoll.modelId
        val matched = if (modelId != null) models.firstOrNull { it.id == modelId } else null
        val brandEn = matched?.brandEn?.trim().orEmpty()
        if (brandEn.isNotEmpty()) brandEn else matched?.brand ?: ""
    }
    // Name for the index style: the matched model's trimmed short edge label, then its name; only
    // when no model matches does it use the roll's own trimmed model text.
    val modelName = remember(filmRoll.modelId, models, filmRoll.model) {
        val modelId = filmRoll.modelId
        val matched = if (modelId != null) models.firstOrNull { it.id == modelId } else null
        val edgeLabel = matched?.edgeLabelShort?.trim().orEmpty()
        if (edgeLabel.isNotEmpty()) edgeLabel else matched?.name ?: filmRoll.model.trim()
    }
    // Collected as state so a refreshed model cache or frame-format size map becomes a key of the
    // layout resolution below.
    val filmModelsCache by viewModel.filmModelsCache.collectAsState()
    val frameFormatSizes by viewModel.filmRepository.frameFormatMasterSizesByDisplayFormat.collectAsState()
    // filmModelsCache and models are keys even though the call takes neither directly. A cache
    // refresh therefore re-resolves the layout, as does the roll's frame-format catalog slice.
    val layoutInfo = remember(
        filmRoll.id,
        filmRoll.modelId,
        filmRoll.frameFormat,
        filmRoll.frameSize,
        filmRoll.frameSizeId,
        models,
        isPro,
        filmModelsCache,
        frameFormatSizes,
    ) {
        // The resolved layout carries the bound format (its formatName and label) used by the
        // catalog fetch, the size category and the render.
        viewModel.resolveRollLayout(filmRoll, isPro)
    }
    // The sheet fetches the frame-format catalog of the roll's format once, for its frame grid.
    LaunchedEffect(filmRoll.id, layoutInfo.bound) {
        // Keyed on the bound format so a roll whose format resolves differently fetches the
        // matching catalog slice again.
        viewModel.filmRepository.ensureFrameFormatCatalogSliceForContactSheet(
            filmRoll.id, layoutInfo.bound.formatName, filmRoll.frameSize, filmRoll.frameSizeId,
        )
    }
    // Selection mode always asks for split-adjusted photos with the flag set; otherwise the split
    // adjustment applies only when the roll has non-blank half-frame split JSON, else the photos
    // are used as given. The JSON is a key, so editing the split re-derives the list.
    val adjustedPhotos = remember(filmRoll.id, photos, isSelectionMode, filmRoll.halfFrameSplitStateJson) {
        if (isSelectionMode) {
            viewModel.getSplitAdjustedPhotos(filmRoll, true)
        } else {
            val split = filmRoll.halfFrameSplitStateJson
            if (!split.isNullOrBlank()) viewModel.getSplitAdjustedPhotos(filmRoll, false) else photos
        }
    }
    // Picks the render pipeline for the roll; it is both a render key and the value that chooses
    // between the legacy and template paths.
    val templateKind = remember(filmRoll.id, filmRoll.modelId, filmRoll.frameFormat, filmRoll.frameSize, models, isPro) {
        viewModel.getTemplateKind(filmRoll, isPro)
    }
    // Keyed on the bound label, which is what the category lookup takes.
    val sizeCategory = remember(filmRoll.frameFormat, layoutInfo.bound.label) {
        viewModel.catalog.sizeMasterCategoryForFormatName(layoutInfo.bound.label)
    }
    // Logs the resolved catalog data whenever the pipeline, layout, category or photo count
    // changes.
    LaunchedEffect(filmRoll.id, templateKind, layoutInfo, sizeCategory, adjustedPhotos.size) {
        logCatalogResolved(filmRoll, templateKind, layoutInfo, sizeCategory, adjustedPhotos)
    }
    // Recomputed when brand, name or format change; the style's id is a render key, so a different
    // style forces a new sheet.
    val indexStyle = remember(filmRoll.frameFormat, modelBrand, modelName) {
        IndexStyle.resolve(modelBrand, modelName, filmRoll.frameFormat)
    }

    val configuration = LocalConfiguration.current
    // The reference sheet width in pixels for this density; at density 3 it is about 4052 px.
    val maxSheetWidthPx = remember(density) { with(density) { 1350.8182f.dp.toPx() } }
    val screenWidthPx = remember(density, configuration.screenWidthDp) {
        with(density) { configuration.screenWidthDp.dp.toPx() }
    }
    // The sheet is rendered at least as wide as the reference width.
    val renderWidthPx = remember(maxSheetWidthPx, screenWidthPx) { max(maxSheetWidthPx, screenWidthPx) }
    // Each bundled face falls back to the bold base typeface when its load returns null, so the
    // sheet always gets four usable faces.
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
    // A non-blank trimmed title names the saved scale, otherwise the roll id; two sheets with the
    // same title therefore share one stored crop scale.
    val scaleKey = title?.trim()?.takeIf { it.isNotEmpty() } ?: filmRoll.id

    // Rendered sheet; null means still rendering, which drives the placeholder, disabled actions,
    // black background, kept-on screen and the chrome alpha.
    val sheetBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Page counters written by the render; the placeholder shows them as a fraction once there is
    // more than one page, for example 2 / 5.
    val renderedPageCount = remember { mutableIntStateOf(0) }
    val totalPageCount = remember { mutableIntStateOf(0) }
    val pageIndex = remember { mutableIntStateOf(0) }
    val bitmap = sheetBitmap.value
    // Reports to the caller whether a preview exists each time the bitmap changes.
    LaunchedEffect(bitmap) {
        onPreview(sheetBitmap.value != null)
    }
    // One lock instance shared by the first render, the slider re-renders and the save and share
    // actions.
    val renderLock = remember { RenderLocks.create() }
    // Any state other than Idle shows the blocking export overlay and disables the top bar
    // actions; it is also a render key, so the sheet is rendered again when export finishes.
    val exportState = remember { mutableStateOf(ExportState.Idle) }
    val zoomScale = remember { mutableFloatStateOf(1.0f) }
    val zoomOffset = remember { mutableStateOf(Offset.Zero) }
    // Reread from the store whenever the scale key changes, so another title or roll starts from
    // its own stored scale.
    val savedScale = remember(scaleKey) { mutableFloatStateOf(scaleStore.getRollScale(scaleKey)) }
    // Seeded once from the saved scale; the menu's adjust item copies the saved scale in again
    // before adjusting, so the slider always starts from the stored value.
    val draftScale = remember { mutableFloatStateOf(savedScale.floatValue) }
    // While true the effective scale is the draft, upgrade prompts hide, actions disable, the
    // sheet leaves room at the bottom and the adjust bar shows.
    val isAdjustingScale = remember { mutableStateOf(false) }
    // Holds the sheet bitmap captured when a slider re-render starts; confirming the scale clears
    // it.
    val adjustPreview = remember { mutableStateOf<Bitmap?>(null) }
    // Set on confirm when the new scale differs from the one stored before.
    val isScaleDirty = remember { mutableStateOf(false) }

    // 135 film with a wide ("\u5bbd\u5e45") frame size always uses the wide layout.
    val isWidePanorama = remember(filmRoll.frameFormat, filmRoll.frameSize) {
        if (filmRoll.frameFormat?.trim() != "135") {
            false
        } else {
            // Spaces are stripped and the multiplication sign becomes x before the substring test,
            // so spacing and sign variants of the same size text compare alike; the result also
            // hides the wide-layout toggle in the menu.
            val size = FrameSizes.normalize(filmRoll.frameSize).lowercase(Locale.ROOT)
            size.replace(" ", "").replace('\u00d7', 'x').contains("\u5bbd\u5e45")
        }
    }
    // Read once from preferences; the menu toggle writes both the preference and this state.
    // useWideLayout is forced true by a wide panorama whatever the preference says.
    val wideLayoutEnabled = remember { mutableStateOf(preferences.isWideLayoutEnabled()) }
    val useWideLayout = wideLayoutEnabled.value || isWidePanorama
    val showRenderError = remember { mutableStateOf(false) }
    val showMoreMenu = remember { mutableStateOf(false) }
    // Save and share render at this scale, so an export started while adjusting would use the live
    // draft value.
    val effectiveScale = if (isAdjustingScale.value) draftScale.floatValue else savedScale.floatValue
    // Prompts hide while adjusting. Otherwise: a campaign on a light background gives the banner;
    // any dark background gives the popup; no campaign on a light background gives nothing.
    val showUpgrade = !(campaign == null && lightBackground || isAdjustingScale.value)

    // Only logs density and widths for this render setup.
    LaunchedEffect(renderWidthPx, lightBackground, darkBackground) {
        prepareSheetRendering(density, context, configuration, screenWidthPx, renderWidthPx, lightBackground, darkBackground)
    }
    // Scope tied to the screen's composition; slider re-renders and save or share jobs launch
    // here, so they are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    val colorScheme = MaterialTheme.colorScheme
    colorScheme.onSurface.copy(alpha = 0.38f)
    val view = LocalView.current

    // Any key change cancels the running render and starts a new one. Confirming the scale changes
    // both savedScale and isAdjustingScale, and ending an export changes exportState, so each of
    // these brings a fresh sheet; slider moves do not, because draftScale is not a key.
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
    // Called on every slider move; each call snapshots the current sheet and launches a separate
    // render at the given scale in the screen scope.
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
    // Keyed on the roll id, so opening another roll resets the flash flag and the three animations
    // to zero and lets the flash play again.
    val flashPlayed = remember(filmRoll.id) { mutableStateOf(false) }
    val revealProgress = remember(filmRoll.id) { Animatable(0f) }
    val flashAlpha = remember(filmRoll.id) { Animatable(0f) }
    val shutterProgress = remember(filmRoll.id) { Animatable(0f) }
    val sheetShownAt = remember(filmRoll.id) { mutableLongStateOf(0L) }
    // Stamps the uptime when the roll's sheet is shown; the flash effect keys on it and logs how
    // long the sheet was up.
    LaunchedEffect(filmRoll.id) {
        recordSheetShown(sheetShownAt)
    }
    // A second preview report with extra keys, so the caller hears again after background,
    // pipeline or photo-count changes.
    LaunchedEffect(sheetBitmap.value, darkBackground, templateKind, adjustedPhotos.size) {
        onPreview(sheetBitmap.value != null)
    }
    // Runs again whenever the bitmap, request id or roll changes; it returns at once while there
    // is no bitmap, and the flash plays only once per roll.
    LaunchedEffect(sheetBitmap.value, flashRequestId, sheetShownAt.longValue, filmRoll.id) {
        playCaptureFlash(
            flashRequestId, viewModel, flashAlpha, shutterProgress, revealProgress, onSaveAll, sheetBitmap,
            flashPlayed, sheetShownAt,
        )
    }
    // A new sheet key resets the zoom.
    LaunchedEffect(scaleKey) {
        // Clears the tap focus, scale, offset and zoom flag together so the next sheet opens
        // fitted.
        zoomFocus.value = null
        zoomScale.floatValue = 1.0f
        zoomOffset.value = Offset.Zero
        isZoomed.value = false
    }

    // Black behind the placeholder; once a sheet exists, black on a dark background and white on a
    // light one.
    val backgroundColor = if (sheetBitmap.value == null) {
        Color.Black
    } else if (!lightBackground) {
        Color.Black
    } else {
        Color.White
    }
    // Measured from the top bar's layout; until the first measurement it is 0 and the default bar
    // height stands in, after which the real height pads the sheet.
    val topBarHeightPx = remember { mutableIntStateOf(0) }
    var topInsetPx = with(density) { ContactSheetDimens.TopBarHeight.roundToPx() }
    if (topBarHeightPx.intValue > 0) {
        topInsetPx = topBarHeightPx.intValue
    }
    val topInset = with(density) { topInsetPx.toDp() }
    // Popup on dark backgrounds, banner on light ones; showUpgrade already encodes the campaign
    // and adjusting rules.
    val showPopup = showUpgrade && !lightBackground
    val showBanner = showUpgrade && lightBackground
    // While the placeholder shows, the top bar stays fully visible; once a sheet exists, chrome
    // fades in with the reveal animation.
    val chromeAlpha = if (sheetBitmap.value != null) revealProgress.value else 1.0f
    val isPlaceholder = sheetBitmap.value == null
    val interactionSource = remember { MutableInteractionSource() }
    // Keeps the display awake only while the sheet is being made; the dispose step turns it off
    // before the effect re-runs with the new flag.
    DisposableEffect(view, isPlaceholder) {
        keepScreenOn(view, isPlaceholder)
    }
    // Switches status bar icon colors to suit the background and restores the previous setting
    // when the effect leaves.
    DisposableEffect(view, darkBackground) {
        useLightStatusBar(view, darkBackground)
    }

    // The shutter is drawn after the content so its bars cover the sheet; while a sheet shows and
    // no scale adjusting runs, taps are consumed with no ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .graphicsLayer { }
            .drawWithContent { drawShutter(shutterProgress.value) }
            .then(
                if (sheetBitmap.value != null && !isAdjustingScale.value) {
                    Modifier.clickable(interactionSource = interactionSource, indication = null) { }
                } else {
                    Modifier
                },
            ),
    ) {
        // Placeholder that swallows taps while rendering; it shows page progress when more than
        // one page is expected, else a single message.
        if (sheetBitmap.value == null) {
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
            // This branch runs only after the null check above, so the bitmap is present here.
            val sheet = sheetBitmap.value!!
            // Reserves space under the sheet for the adjust bar so the bar does not cover the
            // bottom rows.
            val bottomInset = if (isAdjustingScale.value) ContactSheetDimens.AdjustBarSpace else 0.dp
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = revealProgress.value }
                    .background(if (!lightBackground) Color.Black else Color.White)
                    .padding(top = topInset, bottom = bottomInset),
            ) {
                // The cell gets the zoom state holders and the measured top inset and updates zoom
                // as the user pans and taps.
                ContactSheetCell(
                    density, sheet, darkBackground, topInsetPx, onShare, zoomScale, zoomOffset, isZoomed, scope,
                    zoomFocus,
                )
            }
        }

        // White icons over the black placeholder; dark icons on a white bar once the sheet exists,
        // whatever the sheet's background.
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
        // The bar has no title text; its measured height feeds topBarHeightPx on each layout.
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

        // The banner only appears with a campaign on a light background, so the campaign texts and
        // campaign artwork apply here.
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

        // Popup that is not focusable and ignores back presses and outside clicks, so the screen
        // stays interactive beneath it.
        if (showPopup) {
            Popup(
                alignment = Alignment.BottomCenter,
                properties = PopupProperties(false, false, false, SecureFlagPolicy.Inherit),
            ) {
                UpgradePopupContent(campaign, viewModel, chromeAlpha, onBanner)
            }
        }

        // The message comes from the enum's ordinal: ordinals 1 and 2 have fixed messages, 0 an
        // empty one and any other ordinal throws, so reordering ExportState changes which text
        // appears.
        if (exportState.value != ExportState.Idle) {
            val exportMessage = when (exportState.value.ordinal) {
                0 -> ""
                1 -> "\u6b63\u5728\u751f\u6210\u5e76\u51c6\u5907\u5206\u4eab\u2026"
                2 -> "\u6b63\u5728\u4fdd\u5b58\u5230\u76f8\u518c\u2026"
                else -> throw NoWhenBranchMatchedException()
            }
            // Dimmed overlay whose empty click handler blocks taps to the sheet and top bar during
            // export.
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

        // The white flash overlay is composed only while its alpha is visible, above 0.01.
        if (flashAlpha.value > 0.01f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White.copy(alpha = flashAlpha.value)),
            )
        }

        // The bar sits above the other children; sliding writes the draft scale and re-renders,
        // and closing saves the scale and leaves adjusting.
        if (isAdjustingScale.value) {
            ContactSheetCropAdjustBar(
                draftScale.floatValue,
                { scale ->
                    draftScale.floatValue = scale
                    rerenderSheet(scale)
                },
                {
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

    /**
     * Plain accessors over Compose state holders; reading a value inside a composition or a
     * snapshot-observing scope registers that read like a direct access would.
     */
    fun readBitmap(state: MutableState<Bitmap?>): Bitmap? = state.value

    fun readIntState(state: MutableIntState): Int = state.intValue

    fun readOffset(state: MutableState<Offset>): Offset = state.value

    fun writeOffset(state: MutableState<Offset>, value: Offset) {
        state.value = value
    }

    fun readFlag(state: MutableState<Boolean>): Boolean = state.value

    fun readSecondFlag(state: MutableState<Boolean>): Boolean = state.value

    fun readLongState(state: MutableLongState): Long = state.longValue

    fun <K, V> readMap(state: State<Map<K, V>>): Map<K, V> = state.value

    // Keeps the pan offset inside the area the scaled content can cover.
    fun computeClampedOffset(
        value: Offset,
        scale: Float,
        containerWidth: Float,
        containerHeight: Float,
        contentWidth: Float,
        contentHeight: Float,
        screenFittedMode: Boolean
    ): Offset {
        // An unmeasured or empty container allows no pan at all.
        if (containerWidth <= 0f || containerHeight <= 0f) return Offset.Zero
        // Horizontal limit is half of how far the scaled content overflows the container, applied
        // only above scale 1.02 with a real overflow. Content 1000 wide at scale 2 in a 1200
        // container gives (2000 - 1200) / 2 = 400, so x stays within -400..400.
        val maxX = (((contentWidth.coerceAtLeast(1f) * scale - containerWidth) / 2f).coerceAtLeast(0f)).let { if (scale > 1.02f && it > 0.01f) it else 0f }
        val safeX = if (maxX > 0f) value.x.coerceIn(-maxX, maxX) else 0f
        // Vertical limits come from computeOffsetRange; a range narrower than 0.01 pins y to 0
        // instead of clamping into it.
        val verticalRange = computeOffsetRange(scale, containerHeight, contentHeight, screenFittedMode)
        val safeY = if (verticalRange.first < verticalRange.second - 0.01f) {
            value.y.coerceIn(verticalRange.first, verticalRange.second)
        } else {
            0f
        }
        return Offset(safeX, safeY)
    }

    /**
     * Screen width in pixels minus the cell padding on both sides, at least 1. At 1080 px and
     * density 3 with a 16 dp padding, it would give 1080 - 96 = 984.
     */
    fun availableWidth(context: Context): Float {
        val metrics = context.resources.displayMetrics
        val horizontalPadding = CellSpacing.horizontalPadding * metrics.density
        return (metrics.widthPixels - horizontalPadding * 2f).coerceAtLeast(1f)
    }

    /**
     * Joins the trimmed title and subtitle with a space, dropping whichever is empty, then appends
     * the photo count label after a middle dot. Title "Trip" with an empty subtitle gives "Trip ·
     * " plus the count label; both empty give only the count label.
     */
    fun buildTitleLabel(count: Int, title: String, subtitle: String): String {
        val customTitle = title.trim()
        val customSubtitle = subtitle.trim()
        val countLabel = Strings.formatCount(count, "\u5f20")
        val customLabel = when {
            customTitle.isEmpty() && customSubtitle.isEmpty() -> null
            customTitle.isEmpty() -> customSubtitle
            customSubtitle.isEmpty() -> customTitle
            else -> Strings.join(customTitle, " ", customSubtitle)
        }
        return if (customLabel == null) countLabel else Strings.join(customLabel, " \u00b7 ", countLabel)
    }

    // Toggles between the fitted view and a zoom centred on the tapped point.
    suspend fun animateToCenter(
        value: Offset,
        containerWidth: Float,
        containerHeight: Float,
        contentWidth: Float,
        contentHeight: Float,
        screenFittedMode: Boolean,
        scale: Float,
        startOffset: Offset,
        onCenter: (Float, Offset) -> Unit,
        onUpdate: (Float, Offset, Boolean) -> Unit
    ) {
        // Above 1.05 the view counts as zoomed in, and a tap returns it to scale 1 with no offset;
        // otherwise it zooms to 2.
        val startScale = scale
        val alreadyDetail = startScale > 1.05f

        val endScale = if (alreadyDetail) {
            1f
        } else {
            min(max(2f, 2f), 6f)
        }

        val endOffset = if (alreadyDetail) {
            Offset.Zero
        } else {
            // Fitted mode anchors the content at the top, so the tapped point moves toward y 0;
            // otherwise it moves toward the vertical centre.
            val anchorY = if (screenFittedMode) 0f else containerHeight / 2f
            // The tapped point is pulled to the centre and the shift grows with the added scale. A
            // 1000 by 800 container tapped at (300, 200) zooming to 2 gives (200, 200) before
            // clamping.
            val targetUnscaledX = containerWidth / 2f - value.x
            val scaledTranslationX = targetUnscaledX * (endScale - 1f)
            val scaledTranslationY = (anchorY - value.y) * (endScale - 1f)
            computeClampedOffset(
                value = Offset(scaledTranslationX, scaledTranslationY),
                scale = endScale,
                containerWidth = containerWidth,
                containerHeight = containerHeight,
                contentWidth = contentWidth,
                contentHeight = contentHeight,
                screenFittedMode = screenFittedMode
            )
        }

        // Default spring; the animation below runs a progress value from 0 to 1 rather than scale
        // and offset directly.
        val animation = spring<Float>()

        // Each frame interpolates scale and offset linearly by the same progress and reports them
        // through onCenter, so both arrive together.
        animate(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = animation
        ) { progress, _ ->
            onCenter.invoke(
                startScale + (endScale - startScale) * progress,
                Offset(
                    x = startOffset.x + (endOffset.x - startOffset.x) * progress,
                    y = startOffset.y + (endOffset.y - startOffset.y) * progress
                )
            )
        }

        // After the animation the final values are reported once with a zoomed flag; zooming out
        // to 1 reports false and zooming to 2 reports true.
        onUpdate.invoke(endScale, endOffset, endScale >= 1.08f)
    }

    fun loadBoldTypeface(context: Context): Typeface {
        return FontLoader.load(context, R.font.inter_bold)
    }

    /**
     * Fitted mode lets content slide up until its bottom meets the container bottom: container
     * 800, content 600 at scale 2 gives 1200 and a range of -400..0. Otherwise it is symmetric:
     * the same numbers give -200..200. Content shorter than the container gives a zero range.
     */
    fun computeOffsetRange(scale: Float, containerHeight: Float, contentHeight: Float, screenFittedMode: Boolean): Pair<Float, Float> {
        val scaledHeight = contentHeight.coerceAtLeast(1f) * scale
        return if (screenFittedMode) {
            val minY = (containerHeight - scaledHeight).coerceAtMost(0f)
            Pair(minY, 0f)
        } else {
            val maxY = ((scaledHeight - containerHeight) / 2f).coerceAtLeast(0f)
            Pair(-maxY, maxY)
        }
    }

    // Target bitmap edge in pixels, limited to 384..2048.
    fun computeBitmapSize(containerWidth: Float, containerHeight: Float, scale: Float): Int {
        // A 360 by 240 cell at scale 2 gives 2 × 360 × 1.08 = 777.6, rounded up to 778; tiny
        // scales end at 384 and large ones at 2048.
        val base = scale.coerceAtLeast(0.01f) * max(containerWidth, containerHeight) * 1.08f
        return ceil(base).toInt().coerceIn(384, 2048)
    }

    /**
     * Renders a contact sheet bitmap for [roll], either through the legacy pipeline or from the
     * catalog template's background and layout.
     *
     * [photoCellCapPx]: optional pixel budget used to estimate the render scale. When null,
     * 24_000_000 px is used; when [outputScale] is above 1.01 the budget is always 36_000_000 px.
     */
    suspend fun renderSheet(
        context: Context,
        imageLoader: ImageLoader,
        photos: List<Photo>,
        roll: FilmRollEntity,
        viewModel: FilmRollViewModel,
        palette: CatalogTemplate,
        quality: RenderQuality,
        photoSource: PhotoSource,
        isActive: Boolean,
        language: String,
        cacheKey: String,
        forceWideFormat: Boolean,
        isPreview: Boolean,
        cropScale: Float,
        fetchOss: Boolean,
        shadowAlpha: Float,
        outputScale: Float,
        renderPipeline: RenderPipeline,
        targetWidthDp: Int,
        exportPhotoSize: Int,
        photoCellCapPx: Int?,
        onProgress: (Int, Int) -> Unit
    ): Bitmap? {
        Log.d(
            "ContactSheetRender",
            "renderContactSheetBitmap pipeline=$renderPipeline photos=${photos.size} roll=${roll.id} " +
                "frameFormat=${roll.frameFormat} frameSize=${roll.frameSize} cropScale=$cropScale"
        )
        // Per-photo sources are resolved once and given to every slot loader, which uses a slot's
        // source when it is non-blank.
        val photoSources = viewModel.resolvePhotoSources(photos)
        // The legacy pipeline returns its own bitmap straight away; none of the template checks
        // below apply to it.
        if (renderPipeline == RenderPipeline.LEGACY) {
            return renderLegacyContactSheet(
                context,
                imageLoader,
                photos,
                roll,
                viewModel,
                emptyMap(),
                quality,
                photoSource,
                isActive,
                language,
                cacheKey,
                shadowAlpha,
                outputScale,
                fetchOss,
                onProgress
            )
        }

        val catalogFormat = palette.bound
        // The template must carry both layout and background; require fails with an
        // IllegalArgumentException and the two error calls with an IllegalStateException, so
        // callers see a throw rather than a null.
        require(palette.hasLayoutAndBackground()) { "catalog template not configured" }
        val mergedLayout = palette.mergedLayout ?: error("catalog layout missing")
        val catalogStyle = palette.catalogStyle ?: error("catalog style missing")
        // The mask layer is drawn only for an active render on a template that is not the
        // fallback.
        val hasMaskLayer = isActive && !palette.usesFallbackTemplate
        val filmModel = roll.modelId?.let { modelId ->
            viewModel.models.value.firstOrNull { it.id == modelId }
        }
        // Frame size shown in logs: the roll's trimmed size, else the catalog's non-blank size,
        // else null.
        val displayFrameSize = (roll.frameSize?.trim() ?: "").ifEmpty {
            catalogFormat.frameSize?.trim()?.takeIf { it.isNotEmpty() }
        }
        ResolutionLog.logResolution(
            roll.id,
            filmModel,
            cacheKey,
            roll.frameFormat,
            roll.frameSize,
            catalogFormat,
            displayFrameSize,
            palette.frameSizeIdForLayout,
            catalogStyle,
            mergedLayout,
            palette.gridWidth,
            palette.gridHeight,
            palette.stripTailCropPx,
            viewModel.filmRepository.sizeMasterCategoryForFormatName(catalogFormat.formatName),
            palette.modelIndexSheetLayout,
            palette.frameSizeLayoutSlotsPerRow,
            palette.frameSizeLayoutColumnGap
        )
        val backgroundUrl = palette.backgroundUrl ?: error("catalog background missing")
        val density = context.resources.displayMetrics.density
        // The size-adjusted background url is used only to log whether the storage-side resize
        // parameter is present; the load uses the original url.
        val effectiveBackgroundUrl = ContactSheetRender.resolveImageUrl(backgroundUrl, targetWidthDp, density)
        val backgroundSize = ContactSheetRender.fetchImage(context, viewModel.httpClient, backgroundUrl)

        // Without a probed size the canvas defaults to 2286 by 581.
        val canvasWidth = backgroundSize?.first ?: 2286
        val canvasHeight = backgroundSize?.second ?: 581
        // An output scale above 1.01 marks the export pass: a 36 million pixel budget, no scale
        // cap and no edge cap. On screen the budget is the caller's cap or 24 million pixels.
        val isStretchedLayout = outputScale > 1.01f
        val pixelBudget = if (isStretchedLayout) 36_000_000 else photoCellCapPx ?: 24_000_000
        // Tail crop is limited to 0..canvasWidth - 1 and becomes null when missing, negative or
        // not finite.
        val tailCrop = clampToIndexRange(palette.stripTailCropPx, canvasWidth)
        val metrics = SheetLayoutCalculator.compute(
            mergedLayout,
            palette.gridWidth,
            palette.gridHeight,
            tailCrop,
            canvasWidth.toFloat(),
            canvasHeight.toFloat(),
            photos.size
        )

        val rowGap = metrics.rowGap
        // The header band is proportional to the canvas width: at 2286 wide it is about 238.87
        // plus a 35.96 margin, about 274.83. Three rows of 581 with a 20 gap give 2 × 20 + 3 × 581
        // = 1783, so the sheet is round(1783 + 274.83) = 2058 tall.
        val headerHeight = 0.104494385f * canvasWidth
        val sideMargin = 0.015730336f * canvasWidth
        val bandHeight = headerHeight + sideMargin
        val gridRows = metrics.rows
        val contentHeight = rowGap.roundToInt() * max(0, gridRows - 1) + gridRows * canvasHeight
        val targetHeight = max(canvasHeight.toFloat(), ceil(contentHeight.toFloat()))
        val canvasHeightScaled = (targetHeight + bandHeight).roundToInt()

        // On screen the scale cannot exceed the display density and the render edge is capped at
        // 7168; export passes no cap.
        val maxScale = if (isStretchedLayout) Float.MAX_VALUE else density
        val estimatedScale = SelrotecHelpers2.computeScale(
            canvasWidth,
            canvasHeightScaled,
            maxScale,
            pixelBudget,
            if (isStretchedLayout) null else 7168
        )
        // With 984 px available and a 2286-wide canvas, the on-screen cap is 6 × 984 / 2286, about
        // 2.58.
        val referenceWidth = if (isStretchedLayout) canvasWidth.toFloat() else availableWidth(context)
        // On screen the scale is capped at six times the available width.
        val renderScale = if (isStretchedLayout) {
            estimatedScale
        } else {
            min(estimatedScale, 6f * referenceWidth / canvasWidth)
        }

        // On screen the background decodes at the render scale (limited to 0.01..8) times the
        // longer canvas edge plus 5 percent, within 512..8192: scale 1 and 2286 give 2401. Export
        // always decodes up to 8192.
        val decodeMax = if (!isStretchedLayout) {
            min(
                8192,
                max(
                    512,
                    ceil(renderScale.coerceIn(0.01f, 8f) * max(canvasWidth, canvasHeight).coerceAtLeast(1) * 1.05)
                        .toInt()
                )
            )
        } else {
            8192
        }
        val probedWidth = backgroundSize?.first
        val probedHeight = backgroundSize?.second
        // The background is fetched and decoded off the main thread; a null result aborts the
        // render with an error.
        val loadedBackground = withContext(Dispatchers.IO) {
            TemplateBackgroundLoader(
                context,
                imageLoader,
                viewModel.httpClient,
                backgroundUrl,
                decodeMax,
                targetWidthDp,
                probedWidth,
                probedHeight,
                density
            ).load()
        } ?: error("failed to load index sheet background")
        // Only the file name part, without query and at most 72 characters, goes into the log.
        val backgroundFileName = backgroundUrl.substringAfterLast('/').substringBefore('?').take(72)
        val fetchOssResize = effectiveBackgroundUrl.contains("x-oss-process=")
        Log.d(
            "ContactSheetRender",
            "templateBackground probed=${canvasWidth}x$canvasHeight " +
                "decoded=${loadedBackground.width}x${loadedBackground.height} " +
                "file=$backgroundFileName format=${palette.bound.formatName} decodeMax=$decodeMax " +
                "scaleEst=${"%.3f".format(renderScale)} screenScale=$density fetchOssResize=$fetchOssResize"
        )

        // The logo scales with the canvas against the 2286 reference width and then with the
        // render scale.
        val logoScale = canvasWidth / 2286f * renderScale
        val headerBitmap = withContext(Dispatchers.IO) { loadSheetLogo(context, logoScale) }
        val sheetTypeface = loadBoldTypeface(context)
        val headerSize = if (headerBitmap != null) "${headerBitmap.width}x${headerBitmap.height}" else "null"
        val photoCellWidth = metrics.photoWidth
        val photoCellHeight = metrics.photoHeight
        val photoStep = metrics.columnPitch
        val drawColumns = metrics.photoColumns
        // Right edge of the last drawn photo column, used only in the log. Origin 100, six
        // columns, pitch 378 and width 360 give 5 × 378 + 100 + 360 = 2350.
        var photoSpanEnd = metrics.originX
        if (drawColumns > 0) {
            photoSpanEnd = (drawColumns - 1) * photoStep + photoSpanEnd + photoCellWidth
        }
        // Edge fonts may be downloaded, so they load on the IO dispatcher.
        val styleAssets = withContext(Dispatchers.IO) {
            loadStyleAssets(context, catalogStyle, viewModel.httpClient)
        }

        val formatName = palette.bound.formatName
        Log.d(
            "ContactSheetRender",
            "templateLayout roll=${roll.id} size=${roll.frameSize} format=$formatName " +
                "catalogCols=${mergedLayout.slotsPerRow} drawCols=$drawColumns " +
                "layoutFirst=(${mergedLayout.firstSlotX.toInt()},${mergedLayout.firstSlotY.toInt()}) " +
                "layoutCell=${mergedLayout.slotWidth.toInt()}x${mergedLayout.slotHeight.toInt()} " +
                "colGap=${mergedLayout.columnGap.toInt()} " +
                "photoCell=${photoCellWidth.toInt()}x${photoCellHeight.toInt()} photoStep=${photoStep.toInt()} " +
                "grid=${palette.gridWidth?.toInt()}x${palette.gridHeight?.toInt()} " +
                "bgNative=${canvasWidth}x$canvasHeight " +
                "bgDecoded=${loadedBackground.width}x${loadedBackground.height} " +
                "layoutScale=${"%.3f".format(1.0f)} tailCrop=${tailCrop?.toInt()} " +
                "photos=${photos.size} photoSpanEnd\u2248${photoSpanEnd.toInt()}"
        )

        // Export photos decode at the export size but never below 2048; screen photos size
        // themselves from the cell and render scale.
        val photoDecodeSize = if (isStretchedLayout) {
            exportPhotoSize.coerceAtLeast(2048)
        } else {
            computeBitmapSize(photoCellWidth, photoCellHeight, renderScale)
        }
        // The render budget log is written only for on-screen renders.
        if (!isStretchedLayout) {
            val slotInfo = "${photoCellWidth.toInt()}x${photoCellHeight.toInt()} slot0=lazy"
            val nativeSize = "${canvasWidth}x$canvasHeight"
            RenderBudgetLog.logRenderBudget(
                pixelBudget,
                referenceWidth.roundToInt(),
                estimatedScale,
                renderScale,
                decodeMax,
                photoDecodeSize,
                slotInfo,
                logoScale,
                headerSize,
                "${loadedBackground.width}x${loadedBackground.height}",
                nativeSize,
                (canvasWidth * renderScale).roundToInt()
            )
        }

        val sizeCategory = viewModel.filmRepository.sizeMasterCategoryForFormatName(formatName)
        // 135 rolls whose frame size is marked as wide ("\u5bbd\u5e45") use the wide layout.
        val isWideFormat = forceWideFormat || (
            roll.frameFormat?.trim() == "135" &&
                FrameSizeParser.normalize(roll.frameSize).lowercase(Locale.ROOT)
                    .replace(" ", "")
                    .replace('\u00d7', 'x')
                    .contains("\u5bbd\u5e45")
            )

        // Both branches pass the same arguments except the per-slot loader: preview loads for
        // screen cells, export loads at export size. The renderer calls the loader by slot index.
        val rendered = if (!isStretchedLayout) {
            SelrotecHelpers2.renderContactSheet(
                loadedBackground,
                canvasWidth.toFloat(),
                canvasHeight.toFloat(),
                mergedLayout,
                photos.size,
                { index ->
                    loadPreviewPhoto(
                        context, imageLoader, photos, photoSources, index, photoCellWidth,
                        photoCellHeight, outputScale, photoDecodeSize, fetchOss, onProgress
                    )
                },
                catalogStyle,
                formatName,
                palette.gridWidth,
                palette.gridHeight,
                tailCrop,
                quality,
                photoSource,
                hasMaskLayer,
                sizeCategory,
                cropScale,
                headerBitmap,
                sheetTypeface,
                pixelBudget,
                maxScale,
                isWideFormat,
                styleAssets
            )
        } else {
            SelrotecHelpers2.renderContactSheet(
                loadedBackground,
                canvasWidth.toFloat(),
                canvasHeight.toFloat(),
                mergedLayout,
                photos.size,
                { index ->
                    loadExportPhoto(
                        context, imageLoader, photos, photoSources, index, photoCellWidth,
                        photoCellHeight, outputScale, photoDecodeSize, fetchOss, onProgress
                    )
                },
                catalogStyle,
                formatName,
                palette.gridWidth,
                palette.gridHeight,
                tailCrop,
                quality,
                photoSource,
                hasMaskLayer,
                sizeCategory,
                cropScale,
                headerBitmap,
                sheetTypeface,
                pixelBudget,
                maxScale,
                isWideFormat,
                styleAssets
            )
        }
        // A null from the template renderer becomes an error, so this function returns a bitmap or
        // throws.
        return rendered ?: error("template render failed")
    }

    /**
     * Preview byte ceiling is 96 MiB (96 × 1024 × 1024); preview edges stop at 7168 px and
     * exported edges at 8192 px.
     */
    private const val PreviewBitmapByteLimit = 100_663_296
    private const val PreviewBitmapDimensionLimit = 7_168
    private const val ExportBitmapDimensionLimit = 8_192

    /**
     * Overload for roll photos that caps the result at the export edge limit on both axes and
     * forwards the optional byte cap and progress callback.
     */
    suspend fun renderSheet(
        context: Context,
        imageLoader: ImageLoader,
        photos: List<RollPhoto>,
        roll: FilmRollEntity?,
        viewModel: FilmRollViewModel,
        template: CatalogTemplate,
        aspectRatio: RenderQuality,
        columns: PhotoSource,
        showFrameNumbers: Boolean,
        showCaptureTime: String,
        showThumbnails: String,
        showCustomFields: Boolean,
        verticalAlignment: Boolean,
        sheetWidth: Float,
        sheetHeight: Boolean,
        pixelsPerInch: Float,
        dateFormat: Float,
        pipeline: RenderPipeline,
        maxBitmapBytes: Int? = null,
        callback: ((Int, Int) -> Unit)? = null,
    ): Bitmap = renderSheetWithLimits(
        context = context,
        imageLoader = imageLoader,
        photos = photos,
        roll = roll,
        viewModel = viewModel,
        template = template,
        aspectRatio = aspectRatio,
        columns = columns,
        showFrameNumbers = showFrameNumbers,
        showCaptureTime = showCaptureTime,
        showThumbnails = showThumbnails,
        showCustomFields = showCustomFields,
        verticalAlignment = verticalAlignment,
        sheetWidth = sheetWidth,
        sheetHeight = sheetHeight,
        pixelsPerInch = pixelsPerInch,
        dateFormat = dateFormat,
        pipeline = pipeline,
        maxWidthPx = ExportBitmapDimensionLimit,
        maxHeightPx = ExportBitmapDimensionLimit,
        maxBitmapBytes = maxBitmapBytes,
        callback = callback,
    )

    /**
     * Renders with a 24 million byte budget and a fixed value of 1 for dateFormat, then applies
     * two safety passes: the longest edge to 7168 px, then the byte size to the preview limit.
     */
    suspend fun renderPreviewBitmap(
        context: Context,
        imageLoader: ImageLoader,
        photos: List<RollPhoto>,
        roll: FilmRollEntity?,
        viewModel: FilmRollViewModel,
        template: CatalogTemplate,
        aspectRatio: RenderQuality,
        columns: PhotoSource,
        showFrameNumbers: Boolean,
        showCaptureTime: String,
        showThumbnails: String,
        showCustomFields: Boolean,
        verticalAlignment: Boolean,
        sheetWidth: Float,
        sheetHeight: Boolean,
        pixelsPerInch: Float,
        pipeline: RenderPipeline,
        dateFormat: Boolean,
        callback: ((Int, Int) -> Unit)?,
    ): Bitmap {
        val rendered = renderSheet(
            context = context,
            imageLoader = imageLoader,
            photos = photos,
            roll = roll,
            viewModel = viewModel,
            template = template,
            aspectRatio = aspectRatio,
            columns = columns,
            showFrameNumbers = showFrameNumbers,
            showCaptureTime = showCaptureTime,
            showThumbnails = showThumbnails,
            showCustomFields = showCustomFields,
            verticalAlignment = verticalAlignment,
            sheetWidth = sheetWidth,
            sheetHeight = sheetHeight,
            pixelsPerInch = pixelsPerInch,
            dateFormat = 1f,
            pipeline = pipeline,
            maxBitmapBytes = 24_000_000,
            callback = callback,
        )
        val renderedWidth = rendered.width
        val renderedHeight = rendered.height
        val renderedByteCount = rendered.byteCount

        // Keep the longest edge within what a canvas can draw.
        val maxEdge = max(rendered.width, rendered.height)
        // A 9000 by 3000 render scales by 7168 / 9000, about 0.796, to 7168 by 2389. If scaling
        // throws, the full-size render is kept.
        val canvasLimitedPreview = if (maxEdge > PreviewBitmapDimensionLimit) {
            val scale = PreviewBitmapDimensionLimit.toFloat() / maxEdge
            val scaledWidth = (rendered.width * scale).roundToInt().coerceAtLeast(1)
            val scaledHeight = (rendered.height * scale).roundToInt().coerceAtLeast(1)
            val capped = try {
                Bitmap.createScaledBitmap(rendered, scaledWidth, scaledHeight, true)
            } catch (e: Throwable) {
                Log.e("ContactSheetScreen", "preview bitmap dimension cap failed", e)
                rendered
            }
            // The original is recycled only when scaling produced a new bitmap, so the returned
            // bitmap is never a recycled one.
            if (capped !== rendered) {
                rendered.recycle()
            }
            capped
        } else {
            rendered
        }

        // Shrink in 3/4 steps until the bitmap fits the byte limit.
        var byteSafePreview = canvasLimitedPreview
        var scaleSteps = 0
        while (byteSafePreview.byteCount > PreviewBitmapByteLimit) {
            if (scaleSteps++ >= 16) break
            val nextWidth = (byteSafePreview.width * 3 / 4).coerceAtLeast(1)
            val nextHeight = (byteSafePreview.height * 3 / 4).coerceAtLeast(1)
            if (nextWidth == byteSafePreview.width && nextHeight == byteSafePreview.height) break
            val next = try {
                Bitmap.createScaledBitmap(byteSafePreview, nextWidth, nextHeight, true)
            } catch (e: Throwable) {
                Log.e("ContactSheetScreen", "preview bitmap scale step failed", e)
                break
            }
            if (next != byteSafePreview) {
                byteSafePreview.recycle()
            }
            byteSafePreview = next
        }

        // True when either pass changed the bitmap; logged only.
        val appliedSafetyScale = byteSafePreview.width != renderedWidth ||
            byteSafePreview.height != renderedHeight ||
            byteSafePreview.byteCount != renderedByteCount
        Log.i(
            "ContactSheetIndex",
            "previewBitmapReady rendered=${renderedWidth}x${renderedHeight} " +
                "bytes=${renderedByteCount} final=${byteSafePreview.width}x${byteSafePreview.height} " +
                "bytes=${byteSafePreview.byteCount} canvasLimitDownscale=$appliedSafetyScale",
        )
        return byteSafePreview
    }

    /**
     * Frames per strip; the row numbering below multiplies by the same six.
     */
    private const val MAX_FRAMES_PER_STRIP = 6

    /**
     * Legacy geometry in source units of a 2286-wide strip 350 tall: frame slots of 360 by 240
     * every 378 units, starting 18 in; everything is multiplied by the strip scale when drawn.
     */
    private const val SRC_W = 2286f
    private const val SRC_STRIP_H = 350f
    private const val SRC_SLOT_W = 360f
    private const val SRC_SLOT_H = 240f
    private const val SRC_HOLE_MARGIN = 18f
    private const val SRC_HOLE_SPACING = 378f
    private const val SRC_BAR_H = 4f
    private const val SRC_BLACK_PAD_Y = 30f
    private const val SRC_GUTTER_Y = 12f

    suspend fun renderLegacyContactSheet(
        context: Context,
        imageLoader: ImageLoader,
        photos: List<FilmPhotoEntity>,
        roll: FilmRollEntity,
        viewModel: FilmRollViewModel,
        cameraModelMap: Map<String, FilmModel>,
        styleProfile: ContactSheetIndexStyle,
        fonts: ContactSheetTypefaces,
        showBarcodes: Boolean,
        lensDisplayModel: String,
        filmStockDisplayLabel: String,
        stripWidthPx: Float,
        decodeScaleFactor: Float,
        cropAndFitFrames: Boolean,
        onProgress: ((current: Int, total: Int) -> Unit)?,
    ): Bitmap {
        Log.d(
            "ContactSheetRender",
            "renderLegacyContactSheetBitmap photos=${photos.size} roll=${roll.id} frameFormat=${roll.frameFormat} frameSize=${roll.frameSize} stripWidthPx=${stripWidthPx.toInt()} decodeScaleFactor=$decodeScaleFactor forceOrientation=$cropAndFitFrames",
        )
        // Model for DX code bits: the roll's frame format, or the model's first listed format when
        // the roll has none.
        val catalogModel = FilmRollViewModel.findFilmModel(roll, viewModel.cameraModels.value)
        val selectedFrameFormat = roll.frameFormat?.trim().orEmpty().ifEmpty {
            catalogModel?.frameFormats?.firstOrNull()?.format.orEmpty().trim()
        }
        val contactSheet = catalogModel?.contactSheetStyle(selectedFrameFormat)
        // Strip scale from source units to pixels: a 1143 px strip gives 0.5.
        val s = stripWidthPx / SRC_W
        // A decode factor up to 1.01 is a preview pass; above it the sheet also gets an outer
        // margin.
        val preview = decodeScaleFactor <= 1.01f
        // Rows of up to six frame bitmaps, with null for an empty slot, decoded on the IO
        // dispatcher with a fresh cache map.
        val rows = withContext(Dispatchers.IO) {
            buildExportRows(
                stripWidthPx, decodeScaleFactor, photos, cropAndFitFrames, context, imageLoader, preview, HashMap(), onProgress,
            )
        }
        val logoBitmap =
            withContext(Dispatchers.IO) { DrawableFactory.toBitmapDuringRender(context, R.mipmap.ic_launcher_round, s) }
        val interBold = FontLoader.load(context, R.font.inter_bold)
        // Export passes get a 20-unit white margin on every side; previews have none.
        val padMain = if (decodeScaleFactor > 1.01f) 20f * s else 0f
        val fm = contactSheet?.dxBits7To13
        val frameLen = contactSheet?.dxBits15To18
        val density = context.resources.displayMetrics.density

        val activeStyle = styleProfile
        val sW = s
        val contentW = SRC_W * sW
        val stripH = SRC_STRIP_H * sW
        Log.d(
            "ContactSheetRender",
            "render rows=${rows.size} scale=${String.format("%.3f", sW)} contentW=${contentW.toInt()} stripH=${stripH.toInt()} hasDx=$showBarcodes outerMarginPx=${padMain.toInt()}",
        )
        val gutter = SRC_GUTTER_Y * sW
        val innerL = padMain.coerceAtLeast(0f)
        // Header area (logo and title) above the first strip
        val headerH = 238.87416f * sW
        val headerGap = 35.95955f * sW
        // At scale 0.5 with three rows on export: width 1143 + 2 × 10 = 1163; height 119.44 +
        // 17.98 + 2 × 6 + 3 × 175 + 20, about 694.
        val outerW = (contentW + innerL * 2f).toInt().coerceAtLeast(1)
        val outerH = (
            headerH + headerGap + ((rows.size - 1).coerceAtLeast(
                0,
            ) * gutter + rows.size * stripH) + innerL * 2f
        ).toInt()
            .coerceAtLeast(1)
        val bmp = Bitmap.createBitmap(outerW, outerH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // White page under header and strips; the translate makes all later drawing use content
        // coordinates inside the margin until the restore after the rows.
        canvas.drawColor(android.graphics.Color.WHITE)
        canvas.save()
        canvas.translate(innerL, innerL)
        drawContactSheetHeader(canvas, contentW, sW, logoBitmap, interBold)
        var yOffset = headerH + headerGap
        rows.forEachIndexed { rowIndex, rowList ->
            val sequenceStart = rowIndex * 6
            // Shared by the strip background, the sprocket holes and the frames of this row
            val stripPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.BLACK
            }
            canvas.drawRect(0f, yOffset, contentW, stripH + yOffset, stripPaint)
            // Fujifilm strips get a red bar near the bottom and two green ticks between
            // neighbouring frames.
            if (activeStyle.id == ContactSheetIndexStyle.FUJIFILM.id) {
                val fujiRed = android.graphics.Color.rgb(190, 37, 27)
                val fujiGreen = android.graphics.Color.rgb(103, 137, 45)
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = fujiRed
                    // Thin red separator line near the bottom of the strip
                    val spacerTop = yOffset + 317f * sW
                    canvas.drawRect(0f, spacerTop, contentW, spacerTop + SRC_BAR_H * sW, this)
                    // Green ticks between neighbouring frames
                    color = fujiGreen
                    for (i in 0 until MAX_FRAMES_PER_STRIP - 1) {
                        // Each tick runs from i × 378 + 352 to i × 378 + 559 source units, 207
                        // long, bridging frame i and the next; five pairs for six frames.
                        val sepLeft = i * SRC_HOLE_SPACING + SRC_HOLE_MARGIN + 284f - 62f + 112f
                        val sepWidth = max(0f, (i + 1) * SRC_HOLE_SPACING + SRC_HOLE_MARGIN + 101f - 62f + 124f - sepLeft)
                        val sepRight = sepLeft + sepWidth
                        val yTick = yOffset + 312f * sW
                        canvas.drawRect(
                            sepLeft * sW,
                            yTick,
                            sepRight * sW,
                            yTick + 2f * sW,
                            this,
                        )
                        val yTick2 = yOffset + 324f * sW
                        canvas.drawRect(
                            sepLeft * sW,
                            yTick2,
                            sepRight * sW,
                            yTick2 + 2f * sW,
                            this,
                        )
                    }
                }
            }

            // DX barcode marks for each frame, numbered by global frame sequence (capped at 63)
            if (showBarcodes) {
                // Two DX bars per slot at 101 and 284 units in. The number is the one-based global
                // frame, capped at 63; row 2, slot 3 gives 2 × 6 + 3 + 1 = 16, and an empty slot
                // draws 0.
                for (c in 0 until MAX_FRAMES_PER_STRIP) {
                    val left = SRC_HOLE_MARGIN + c * SRC_HOLE_SPACING
                    val hasPhotoAt = c < rowList.size && rowList[c] != null
                    val globalNum = if (hasPhotoAt) {
                        (sequenceStart + c + 1).coerceAtMost(63)
                    } else 0
                    drawColoredBar(canvas, yOffset, left + 101f, sW, globalNum, true, activeStyle, fm, frameLen)
                    drawColoredBar(canvas, yOffset, left + 284f, sW, globalNum, false, activeStyle, fm, frameLen)
                }
            }

            // Sprocket holes along the top and bottom edges
            for (h in 0 until 49) {
                val holeH = SRC_BLACK_PAD_Y * sW
                val topHy = yOffset + holeH
                val botHy = (SRC_STRIP_H - SRC_BLACK_PAD_Y) * sW + yOffset
                stripPaint.color = android.graphics.Color.WHITE
                val radius = 4f * sW
                val cx = (h * 47f + 23f + 10f) * sW
                val halfW = 20f * sW / 2f
                val halfH = holeH / 2f
                canvas.drawRoundRect(
                    RectF(cx - halfW, topHy - halfH, cx + halfW, topHy + halfH),
                    radius,
                    radius,
                    stripPaint,
                )
                canvas.drawRoundRect(
                    RectF(cx - halfW, botHy - halfH, cx + halfW, botHy + halfH),
                    radius,
                    radius,
                    stripPaint,
                )
            }
            for (h in 0 until MAX_FRAMES_PER_STRIP) {
                val frame: Bitmap? = rowList.getOrNull(h)
                // Slot centred horizontally in its 360-unit cell and vertically at 175, the
                // strip's middle, so slots run from 55 to 295 units down.
                val centerX = (h * SRC_HOLE_SPACING + SRC_HOLE_MARGIN + SRC_SLOT_W / 2f) * sW
                val centerY = 175f * sW + yOffset
                val slotW = SRC_SLOT_W * sW
                val slotH = SRC_SLOT_H * sW
                val slotL = centerX - slotW / 2f
                val slotT = centerY - slotH / 2f
                // Empty slots are painted black again, since the hole loop left the shared paint
                // white.
                if (frame == null) {
                    stripPaint.color = android.graphics.Color.BLACK
                    canvas.drawRect(slotL, slotT, slotL + slotW, slotT + slotH, stripPaint)
                } else {
                    val bmpW = frame.width
                    val bmpH = frame.height
                    Log.d(
                        "ContactSheetRender",
                        "slot[$h] frame=${slotW.toInt()}x${slotH.toInt()} bmp=${bmpW}x${bmpH} yOffset=${yOffset.toInt()}",
                    )
                    canvas.save()
                    canvas.clipRect(slotL, slotT, slotL + slotW, slotT + slotH)

                    // Cover scale: the image fills the slot while preserving its aspect ratio
                    val scale = max(slotW / frame.width.toFloat(), slotH / frame.height.toFloat())

                    val halfDrawW = frame.width * scale / 2f
                    val halfDrawH = frame.height * scale / 2f
                    val dest = RectF(centerX - halfDrawW, centerY - halfDrawH, centerX + halfDrawW, centerY + halfDrawH)

                    // use filtering when scaling down, exact pixels at 1:1
                    stripPaint.isFilterBitmap = scale < 0.999f
                    canvas.drawBitmap(frame, Rect(0, 0, frame.width, frame.height), dest, stripPaint)
                    canvas.restore()
                }
            }
            for (h in 0 until MAX_FRAMES_PER_STRIP) {
                // Zero-based frame index, or null for an empty slot; labels print it plus one.
                val frameNum = if (h < rowList.size && rowList[h] != null) sequenceStart + h else null
                val frameLeft = (h * SRC_HOLE_SPACING + SRC_HOLE_MARGIN) * sW
                val textColor = activeStyle.holeTextColor.toArgb()
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = textColor
                    val titleTrim = lensDisplayModel.trim().uppercase()
                    val stockTrim = filmStockDisplayLabel.trim()

                    // Fujifilm edge print: number, brand, frame id and stock on top; number and arrow below
                    if (activeStyle.id == ContactSheetIndexStyle.FUJIFILM.id) {
                        if (frameNum != null) {
                            val number = frameNum + 1
                            val numberText = number.toString()
                            val frameIdText = "${number}A"
                            val topBaseline = 14f * sW + yOffset

                            typeface = fonts.pickFrameTypeface(activeStyle)
                            textSize = activeStyle.frameTextSize * sW
                            canvas.drawText(numberText, 5f * sW + frameLeft, topBaseline, this)

                            typeface = fonts.pickModelTypeface(activeStyle)
                            textSize = activeStyle.modelTextSize * sW
                            canvas.drawText("FUJI", 63f * sW + frameLeft, topBaseline, this)

                            typeface = fonts.pickFrameTypeface(activeStyle)
                            textSize = max(1f, activeStyle.frameTextSize - 3f) * sW
                            canvas.drawText(frameIdText, 191f * sW + frameLeft, topBaseline, this)

                            typeface = fonts.pickStockTypeface(activeStyle)
                            textSize = activeStyle.stockTextSize * sW
                            canvas.drawText(stockTrim, 279f * sW + frameLeft, topBaseline, this)

                            // The bottom baseline is centred for the larger of the two bottom text
                            // sizes so both share one line.
                            val bottomBaseline = bottomLabelBaseline(
                                yOffset,
                                sW,
                                max(activeStyle.edgeNumberTextSize, activeStyle.edgeFrameIdTextSize),
                                this,
                            )
                            typeface = fonts.pickFrameTypeface(activeStyle)
                            textSize = activeStyle.edgeNumberTextSize * sW
                            canvas.drawText(numberText, 1f * sW + frameLeft, bottomBaseline, this)
                            textSize = activeStyle.edgeFrameIdTextSize * sW

                            // Small arrow (shaft and head) in front of the frame id
                            val idX = 214f * sW + frameLeft - 4f * sW
                            val arrowLeft = idX - 30f * sW
                            val arrowTop = bottomBaseline - 6f * sW
                            val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                color = textColor
                                style = Paint.Style.FILL
                            }
                            val shaftLen = sW * 8f
                            val shaftH = sW * 3f
                            val shaftRight = arrowLeft + shaftLen
                            canvas.drawRect(arrowLeft, arrowTop, shaftRight, arrowTop + shaftH, arrowPaint)
                            val path = Path()
                            val tipX = shaftRight - sW * 2f
                            path.moveTo(tipX, shaftH / 2f + arrowTop)
                            val headRight = tipX + shaftLen
                            path.lineTo(headRight, arrowTop)
                            path.lineTo(headRight, arrowTop + 11f * sW)
                            path.close()
                            canvas.drawPath(path, arrowPaint)
                            canvas.drawText(frameIdText, idX, bottomBaseline, this)
                        }
                    } else {
                        // Other styles centre a model and stock label 180 units into the slot at
                        // the gutter height, skipping it when both texts are blank.
                        if (titleTrim.isNotEmpty() || stockTrim.isNotEmpty()) {
                            // Model and stock label centered above the frame
                            val baseline = gutter + yOffset
                            val centerX = 180f * sW + frameLeft
                            textAlign = Paint.Align.LEFT
                            if (titleTrim.isEmpty()) {
                                typeface = fonts.pickStockTypeface(activeStyle)
                                textSize = activeStyle.stockTextSize * sW
                                canvas.drawText(stockTrim, centerX - measureText(stockTrim) / 2f, baseline, this)
                            } else if (stockTrim.isNotEmpty()) {
                                // measureText uses the paint's current face and size, so each is
                                // set before measuring its own part; the combined width centres
                                // the label, and both parts are then drawn from the same start.
                                typeface = fonts.pickModelTypeface(activeStyle)
                                val titleSize = activeStyle.modelTextSize * sW
                                textSize = titleSize
                                val titleW = measureText(titleTrim)
                                val spaceW = measureText(" ")
                                typeface = fonts.pickStockTypeface(activeStyle)
                                val stockSize = activeStyle.stockTextSize * sW
                                textSize = stockSize
                                val startX = centerX - (titleW + spaceW + measureText(stockTrim)) / 2f
                                typeface = fonts.pickModelTypeface(activeStyle)
                                textSize = titleSize
                                canvas.drawText(titleTrim, startX, baseline, this)
                                val spaceX = startX + titleW
                                typeface = fonts.pickModelTypeface(activeStyle)
                                canvas.drawText(" ", spaceX, baseline, this)
                                typeface = fonts.pickStockTypeface(activeStyle)
                                textSize = stockSize
                                canvas.drawText(stockTrim, spaceX + spaceW, baseline, this)
                            } else {
                                typeface = fonts.pickModelTypeface(activeStyle)
                                textSize = activeStyle.modelTextSize * sW
                                canvas.drawText(titleTrim, centerX - measureText(titleTrim) / 2f, baseline, this)
                            }
                        }
                        // Number at the top left, number again at the bottom left, and the frame
                        // id right-aligned to end 4 units before 214, lifted by 2 units.
                        if (frameNum != null) {
                            textAlign = Paint.Align.LEFT
                            val number = frameNum + 1
                            val numberText = number.toString()
                            typeface = fonts.pickFrameTypeface(activeStyle)
                            textSize = activeStyle.frameTextSize * sW
                            canvas.drawText(numberText, 5f * sW + frameLeft, 14f * sW + yOffset, this)

                            // The bottom id is one unit smaller than the style's edge id size,
                            // never below 1.
                            val idSize = activeStyle.edgeFrameIdTextSize - 1f
                            val bottomBaseline = bottomLabelBaseline(
                                yOffset,
                                sW,
                                max(activeStyle.edgeNumberTextSize, max(1f, idSize)),
                                this,
                            )
                            textSize = activeStyle.edgeNumberTextSize * sW
                            canvas.drawText(numberText, 1f * sW + frameLeft, bottomBaseline, this)
                            textSize = max(1f, idSize) * sW
                            val frameIdText = "${number}A"
                            val idRight = 214f * sW + frameLeft - 4f * sW
                            val idX = idRight - measureText(frameIdText)
                            val lift = 2f * sW
                            canvas.drawText(frameIdText, idX, bottomBaseline - lift, this)

                            // Arrow below the frame id: thin shaft plus triangular head
                            val headLen = 8f * sW
                            val shaftRight = idRight - headLen
                            val shaftBottom = bottomBaseline + headLen
                            val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                color = textColor
                                style = Paint.Style.FILL
                            }
                            val path = Path()
                            val shaftLeft = shaftRight - sW * 23f
                            path.moveTo(shaftLeft, shaftBottom)
                            path.lineTo(shaftRight, shaftBottom)
                            val shaftTop = shaftBottom - lift
                            path.lineTo(shaftRight, shaftTop)
                            path.lineTo(shaftLeft, shaftTop)
                            path.close()
                            canvas.drawPath(path, arrowPaint)
                            path.reset()
                            val headMidY = shaftBottom - lift / 2f
                            path.moveTo(shaftRight, headMidY)
                            val headRight = shaftRight + headLen
                            val headHalf = sW * 6f / 2f
                            path.lineTo(headRight, headMidY - headHalf)
                            path.lineTo(headRight, headMidY + headHalf)
                            path.close()
                            canvas.drawPath(path, arrowPaint)
                        }
                    }
                }
            }
            // The next strip starts one strip height plus one gutter lower.
            yOffset += stripH + gutter
        }
        canvas.restore()

        // Log the bounding box of non-black content inside every frame slot
        val firstStripTop = innerL + headerH + headerGap
        val slotW = sW * SRC_SLOT_W
        val slotH = sW * SRC_SLOT_H
        val slotTopInset = 55f * sW
        for (r in 0 until rows.size) {
            val rowTop = (stripH + gutter) * r + firstStripTop
            for (k in 0 until MAX_FRAMES_PER_STRIP) {
                val slotLeft = ((k * SRC_HOLE_SPACING + SRC_HOLE_MARGIN) * sW + innerL).toInt()
                val slotTop = (rowTop + slotTopInset).toInt()
                val frameW = slotW.toInt().coerceAtLeast(1)
                val frameH = slotH.toInt().coerceAtLeast(1)
                // Clamp the slot to the bitmap
                val cx = slotLeft.coerceIn(0, bmp.width - 1)
                val cy = slotTop.coerceIn(0, bmp.height - 1)
                val cxEnd = (slotLeft + frameW).coerceIn(cx + 1, bmp.width)
                val cyEnd = (slotTop + frameH).coerceIn(cy + 1, bmp.height)

                var minX = cxEnd
                var minY = cyEnd
                var maxX = -1
                var maxY = -1
                val rowBuf = IntArray(cxEnd - cx)
                for (yy in cy until cyEnd) {
                    bmp.getPixels(rowBuf, 0, rowBuf.size, cx, yy, rowBuf.size, 1)
                    for (xx in rowBuf.indices) {
                        val c = rowBuf[xx]
                        val alpha = (c ushr 24)
                        // Pixels with alpha 8 or less, or with all channels at 10 or less, count
                        // as black background and are skipped.
                        if (alpha <= 8) continue
                        val rC = (c ushr 16) and 0xFF
                        val gC = (c ushr 8) and 0xFF
                        val bC = c and 0xFF
                        if (rC > 10 || gC > 10 || bC > 10) {
                            val gx = cx + xx
                            if (gx < minX) minX = gx
                            if (gx > maxX) maxX = gx
                            if (yy < minY) minY = yy
                            if (yy > maxY) maxY = yy
                        }
                    }
                }

                // No visible pixels gives no box and no log line for that slot.
                val content = if (maxX >= minX && maxY >= minY) Rect(minX, minY, maxX + 1, maxY + 1) else null
                if (content != null) {
                    val contentRatio = content.width().toFloat() / frameW
                    val contentRatioH = content.height().toFloat() / frameH
                    Log.d(
                        "ContactSheetRender",
                        "rendered row=$r slot=$k frame=${frameW}x${frameH} content=${content.width()}x${content.height()} at (${content.left - slotLeft},${content.top - slotTop}) ratio=${String.format("%.2f", contentRatio)}x${String.format("%.2f", contentRatioH)}",
                    )
                }
            }
        }

        Log.i(
            "ContactSheetIndex",
            "legacyRenderDone roll=${roll.id} rows=${rows.size} scale=${String.format("%.3f", sW)} out=${bmp.width}x${bmp.height} exportPass=${decodeScaleFactor > 1.01f}",
        )
        return bmp
    }

    /**
     * Clamps a finite, non-negative [value] to the index range `0..count - 1`;
     * returns null for null, non-finite or negative values or a non-positive [count].
     */
    fun clampToIndexRange(value: Double?, count: Int): Double? {
        if (value != null) {
            if (Math.abs(value) <= Double.MAX_VALUE && !(value < 0.0) && count > 0) {
                return minOf(maxOf(0.0, value), maxOf(0.0, count - 1.0))
            }
        }
        return null
    }


    // ── Contact sheet screen helpers ──────────────────────────────────

    private fun applySheetBackground(darkBackground: Boolean, lightBackground: Boolean) {
        Log.d("ContactSheetScreen", "sheetBackground dark=$darkBackground light=$lightBackground")
    }

    /**
     * Only logs the density, widths and background flags used for rendering.
     */
    private fun prepareSheetRendering(
        density: Density,
        context: Context,
        configuration: Configuration,
        screenWidthPx: Float,
        renderWidthPx: Float,
        lightBackground: Boolean,
        darkBackground: Boolean,
    ) {
        Log.d(
            "ContactSheetScreen",
            "prepareRender density=${density.density} screenDp=${configuration.screenWidthDp} screenPx=${screenWidthPx.toInt()} " +
                "renderPx=${renderWidthPx.toInt()} light=$lightBackground dark=$darkBackground pkg=${context.packageName}",
        )
    }

    /** Renders the sheet for the screen (see [ContactSheetPreviewLambda]). */
    private suspend fun renderContactSheet(
        photos: List<Photo>, fullRoll: Boolean, lock: RenderLock, context: Context, isBusy: MutableState<Boolean>,
        exportState: MutableState<ExportState>, isCancelled: MutableState<Boolean>, pendingFlag: MutableState<Boolean>,
        generation: MutableIntState, sheetBitmap: MutableState<Bitmap?>, pageCount: MutableIntState, sheetSize: MutableIntState,
        preload: MutableState<Boolean>, imageLoader: ImageLoader, roll: FilmRollEntity, viewModel: FilmRollViewModel,
        layout: ContactSheetCatalogResolution, style: ContactSheetIndexStyle, typefaces: ContactSheetTypefaces,
        showActions: Boolean, modelBrand: String, modelName: String, isPro: Boolean, isSelectionMode: Boolean,
        renderWidthPx: Float, templateKind: RenderPipeline, lightBackground: Boolean, savedScale: MutableFloatState,
        scope: CoroutineScope,
    ) {
        ContactSheetPreviewLambda(
            photos, fullRoll, lock, context, isBusy, exportState, isCancelled, pendingFlag, generation, sheetBitmap,
            pageCount, sheetSize, preload, imageLoader, roll, viewModel, layout, style, typefaces, showActions,
            modelBrand, modelName, isPro, isSelectionMode, renderWidthPx, templateKind, lightBackground, savedScale, scope,
        ).invoke(scope)
    }

    /** Re-renders the sheet at [scale] while the scale bar moves (see [loadThumbnail]). */
    private fun rerenderContactSheet(
        scope: CoroutineScope, adjustPreview: MutableState<Bitmap?>, isWidePanorama: Boolean, lock: RenderLock,
        isAdjusting: MutableState<Boolean>, pageIndex: MutableIntState, wideLayout: MutableState<Boolean>, context: Context,
        imageLoader: ImageLoader, photos: List<Photo>, roll: FilmRollEntity, viewModel: FilmRollViewModel,
        layout: ContactSheetCatalogResolution, style: ContactSheetIndexStyle, typefaces: ContactSheetTypefaces,
        showActions: Boolean, modelBrand: String, modelName: String, isPro: Boolean, isSelectionMode: Boolean,
        renderWidthPx: Float, templateKind: RenderPipeline, lightBackground: Boolean, sheetBitmap: MutableState<Bitmap?>,
        scale: Float,
    ) {
        adjustPreview.value = sheetBitmap.value
        scope.launch {
            loadThumbnail(
                isWidePanorama, lock, isAdjusting, pageIndex, wideLayout, context, imageLoader, photos, roll, viewModel,
                layout, style, typefaces, showActions, modelBrand, modelName, isPro, isSelectionMode, scale,
                renderWidthPx, templateKind, lightBackground, sheetBitmap,
            )
        }
    }

    /**
     * Uptime is used because it only moves forward while the device is awake.
     */
    private fun recordSheetShown(sheetShownAt: MutableLongState) {
        sheetShownAt.longValue = SystemClock.uptimeMillis()
    }

    /**
     * Fades the sheet in once it exists. A new [flashRequestId] (a photo saved from the sheet) also
     * plays the shutter and the white flash once, then reports through [onSaveAll].
     */
    private suspend fun playCaptureFlash(
        flashRequestId: Long,
        viewModel: FilmRollViewModel,
        flashAlpha: Animatable<Float, *>,
        shutterProgress: Animatable<Float, *>,
        revealProgress: Animatable<Float, *>,
        onSaveAll: () -> Unit,
        sheetBitmap: MutableState<Bitmap?>,
        flashPlayed: MutableState<Boolean>,
        sheetShownAt: MutableLongState,
    ) {
        if (sheetBitmap.value == null) return
        revealProgress.animateTo(1f, tween(360))
        if (flashRequestId <= 0L || flashPlayed.value) return
        // Marked before animating, so a restart of the effect during the animation does not play
        // the flash again.
        flashPlayed.value = true
        shutterProgress.animateTo(1f, tween(120))
        shutterProgress.animateTo(0f, tween(160))
        flashAlpha.snapTo(0.85f)
        flashAlpha.animateTo(0f, tween(420))
        Log.d("ContactSheetScreen", "captureFlash request=$flashRequestId shownFor=${SystemClock.uptimeMillis() - sheetShownAt.longValue}ms")
        onSaveAll()
    }

    /** Draws the content, then closes a black shutter from top and bottom by [progress]. */
    private fun ContentDrawScope.drawShutter(progress: Float) {
        drawContent()
        if (progress <= 0f) return
        val half = size.height / 2f * progress.coerceIn(0f, 1f)
        drawRect(Color.Black, topLeft = Offset.Zero, size = Size(size.width, half))
        drawRect(Color.Black, topLeft = Offset(0f, size.height - half), size = Size(size.width, half))
    }

    /** Keeps the screen on while the sheet is still being made. */
    private fun DisposableEffectScope.keepScreenOn(view: View, on: Boolean): DisposableEffectResult {
        view.keepScreenOn = on
        return onDispose { view.keepScreenOn = false }
    }

    /** Dark status bar icons over a light sheet, restored when the screen goes. */
    private fun DisposableEffectScope.useLightStatusBar(view: View, darkBackground: Boolean): DisposableEffectResult {
        val window = (view.context as? Activity)?.window
        val controller = window?.let { WindowCompat.getInsetsController(it, view) }
        val before = controller?.isAppearanceLightStatusBars
        controller?.isAppearanceLightStatusBars = !darkBackground
        return onDispose { if (before != null) controller?.isAppearanceLightStatusBars = before }
    }

    /**
     * Back arrow that mirrors for right-to-left layouts and takes the top bar's content colour.
     */
    @Composable
    private fun ContactSheetBackButton(color: Color, onBack: () -> Unit) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = color)
        }
    }

    /**
     * Save and share (Pro, or while the free window is open; otherwise [onUpgrade] explains PRO),
     * and a menu for the scale bar and the wide layout.
     */
    @Composable
    private fun ContactSheetTopBarActions(
        scope: CoroutineScope, context: Context, freeWindow: Boolean, onUpgrade: () -> Unit, imageLoader: ImageLoader,
        photos: List<Photo>, roll: FilmRollEntity, viewModel: FilmRollViewModel, layout: ContactSheetCatalogResolution,
        style: ContactSheetIndexStyle, typefaces: ContactSheetTypefaces, showActions: Boolean, modelBrand: String,
        modelName: String, isPro: Boolean, isSelectionMode: Boolean, scale: Float, useWideLayout: Boolean,
        renderWidthPx: Float, templateKind: RenderPipeline, sheetBitmap: MutableState<Bitmap?>,
        exportState: MutableState<ExportState>, isAdjustingScale: MutableState<Boolean>,
        showRenderError: MutableState<Boolean>, contentColor: Color, disabledColor: Color,
        showMoreMenu: MutableState<Boolean>, preferences: ContactSheetCallbacks, isWidePanorama: Boolean,
        renderLock: RenderLock, lightBackground: Boolean, savedScale: MutableFloatState,
        wideLayoutEnabled: MutableState<Boolean>, pageIndex: MutableIntState, draftScale: MutableFloatState,
    ) {
        // Save and share work only with a sheet, no running export and no scale adjusting; the
        // menu button needs only a sheet but uses the same tint.
        val enabled = sheetBitmap.value != null && exportState.value == ExportState.Idle && !isAdjustingScale.value
        val tint = if (enabled) contentColor else disabledColor
        IconButton(
            onClick = {
                if (!isPro && !freeWindow) {
                    onUpgrade()
                } else {
                    scope.launch {
                        // Saving shows the export overlay and disables the actions until the
                        // finally block returns the state to Idle, whatever happens.
                        exportState.value = ExportState.Saving
                        try {
                            val bitmap = withContext(Dispatchers.IO) {
                                // A full render separate from the on-screen sheet, on the IO
                                // dispatcher, at the effective scale and layout; it is recycled
                                // once saved.
                                PhotoRenderCoroutine(
                                    context, imageLoader, photos, roll, viewModel, layout, style, typefaces, showActions,
                                    modelBrand, modelName, isPro, isSelectionMode, scale, useWideLayout, renderWidthPx, templateKind,
                                ).render()
                            }
                            val saved = withContext(Dispatchers.IO) { SelrotecHelpers.saveBitmapToGallery(bitmap, context) }
                            bitmap.recycle()
                            Toast.makeText(context, if (saved) "索引图已保存到相册" else "保存失败", Toast.LENGTH_SHORT).show()
                        } catch (e: OutOfMemoryError) {
                            Toast.makeText(context, "内存不足，无法保存索引图", Toast.LENGTH_LONG).show()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Log.e("ContactSheetScreen", "contact sheet save failed", e)
                            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
                        } finally {
                            exportState.value = ExportState.Idle
                        }
                    }
                }
            },
            enabled = enabled,
        ) {
            Icon(painterResource(R.drawable.contact_sheet_save), contentDescription = "保存到相册", tint = tint)
        }
        IconButton(
            onClick = {
                if (!isPro && !freeWindow) {
                    onUpgrade()
                } else {
                    scope.launch {
                        // Sharing receives the export state holder and manages the overlay itself.
                        ShareContactSheet(
                            imageLoader, context, modelBrand, modelName, photos, exportState, roll, viewModel, layout, style,
                            typefaces, showActions, isPro, isSelectionMode, scale, useWideLayout, renderWidthPx, templateKind,
                        ).share()
                    }
                }
            },
            enabled = enabled,
        ) {
            Icon(painterResource(R.drawable.contact_sheet_share), contentDescription = "分享", tint = tint)
        }
        Box {
            IconButton(onClick = { showMoreMenu.value = true }, enabled = sheetBitmap.value != null) {
                Icon(Icons.Filled.MoreVert, contentDescription = "更多", tint = tint)
            }
            DropdownMenu(expanded = showMoreMenu.value, onDismissRequest = { showMoreMenu.value = false }) {
                DropdownMenuItem(
                    text = { Text("调整裁切比例") },
                    onClick = {
                        showMoreMenu.value = false
                        draftScale.floatValue = savedScale.floatValue
                        isAdjustingScale.value = true
                    },
                )
                // The toggle is hidden when the frame size already forces the wide layout;
                // otherwise it writes the preference and then the state that the render keys on.
                if (!isWidePanorama) {
                    DropdownMenuItem(
                        text = { Text(if (wideLayoutEnabled.value) "标准排版" else "横向排版") },
                        onClick = {
                            showMoreMenu.value = false
                            val next = !wideLayoutEnabled.value
                            preferences.setWideLayoutEnabled(next)
                            wideLayoutEnabled.value = next
                        },
                    )
                }
            }
        }
    }

    @Composable
    private fun MarketingBanner(
        headline: String,
        onClick: () -> Unit,
        modifier: Modifier,
        imageRes: Int,
        maxLines: Int,
        ctaText: String,
        showProBadge: Boolean,
    ) {
        // Outer padding comes before background and click, so the rounded card and its click area
        // exclude the 16 by 12 dp margin; the inner padding spaces the content.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .background(Color(0xFF1C1C1E), RoundedCornerShape(14.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(painterResource(imageRes), contentDescription = null, modifier = Modifier.size(40.dp))
            Spacer(Modifier.width(12.dp))
            // The headline takes the width left by the image, badge and call-to-action text and
            // wraps to maxLines.
            Text(headline, color = Color.White, fontSize = 14.sp, maxLines = maxLines, modifier = Modifier.weight(1f))
            if (showProBadge) {
                Text("PRO", color = Color(0xFFFF9500), fontSize = 12.sp, modifier = Modifier.padding(start = 8.dp))
            }
            Text(ctaText, color = Color(0xFFFFD60A), fontSize = 14.sp, modifier = Modifier.padding(start = 8.dp))
        }
    }

    @Composable
    private fun UpgradePopupContent(
        campaign: MarketingCampaignConfigDto?,
        viewModel: FilmRollViewModel,
        alpha: Float,
        onClick: () -> Unit,
    ) {
        // Blank campaign headline or call-to-action text also falls back to the defaults here, not
        // only a missing campaign.
        MarketingBanner(
            campaign?.headline?.takeIf { it.isNotBlank() } ?: "PRO可任意保存与分享索引图",
            onClick,
            Modifier.graphicsLayer { this.alpha = alpha }.navigationBarsPadding(),
            if (campaign != null) R.drawable.marketing_campaign_banner else R.drawable.camera_cover_coupon,
            2,
            campaign?.ctaText?.takeIf { it.isNotBlank() } ?: "成为",
            campaign == null,
        )
    }

    /** Stores the draft scale for [scaleKey] and leaves adjust mode; the saved scale re-renders the sheet. */
    private fun confirmSheetScale(
        scaleStore: RollScaleStore,
        scaleKey: String,
        adjustPreview: MutableState<Bitmap?>,
        draftScale: MutableFloatState,
        savedScale: MutableFloatState,
        isScaleDirty: MutableState<Boolean>,
        isAdjustingScale: MutableState<Boolean>,
    ) {
        // Clamped to the slider's range, so a draft of 1.45 is stored as 1.4; the preference key
        // is a prefix plus the trimmed sheet key.
        val scale = draftScale.floatValue.coerceIn(1.0f, 1.4f)
        scaleStore.prefs.edit().putFloat("contact_sheet_crop_scale.roll." + scaleKey.trim(), scale).apply()
        adjustPreview.value = null
        // Compared before savedScale is overwritten, so the dirty flag reflects a real change; the
        // savedScale write and leaving adjust mode then restart the render effect.
        isScaleDirty.value = scale != savedScale.floatValue
        savedScale.floatValue = scale
        isAdjustingScale.value = false
    }

    @Composable
    private fun CropAdjustBarLabelRow(value: Float, scheme: ColorScheme) {
        Text(
            text = "裁切比例 ${String.format(Locale.ROOT, "%.2f", value)}x",
            color = scheme.onSurface,
            fontSize = 14.sp,
        )
    }

    @Composable
    private fun CropAdjustBarSlider(
        value: Float,
        onChange: (Float) -> Unit,
        colors: SliderColors,
        interactionSource: MutableInteractionSource,
    ) {
        // Its 1.0 to 1.4 range matches the clamp used when the scale is confirmed.
        Slider(
            value = value,
            onValueChange = onChange,
            valueRange = 1.0f..1.4f,
            colors = colors,
            interactionSource = interactionSource,
        )
    }

    // ── Template render helpers ───────────────────────────────────────

    /** The app logo for the sheet header, scaled for the render. */
    private fun loadSheetLogo(context: Context, scale: Float): Bitmap? =
        DrawableFactory.toBitmapDuringRender(context, R.mipmap.ic_launcher_round, scale)

    /**
     * The faces a style's edge numbers use: the bundled ones under their family names, and the
     * style's font urls, downloaded once into the cache (keyed by the SHA-256 of the url).
     */
    private suspend fun loadStyleAssets(
        context: Context,
        style: FilmModelCatalogContactSheetStyle,
        client: OkHttpClient,
    ): EdgeFonts {
        // Bundled faces are listed under several spellings of their family names, so style data
        // written either way finds them.
        val bold = Typeface.create(AppFonts.baseTypeface(context), Typeface.BOLD)
        val expanded = FontLoader.load(context, R.font.context_reprise_expanded_ssk_bold)
        val modes = FontLoader.load(context, R.font.modes)
        val bundled = mapOf(
            "ContextRepriseExpandedSSKBold" to expanded,
            "Context Reprise Expanded SSK Bold" to expanded,
            "ContextRepriseExpandedSSK" to expanded,
            "Context Reprise Expanded SSK" to expanded,
            "ModeSeven" to modes,
            "modes" to modes,
        ).ifEmpty { mapOf("bold" to bold) }
        // Up to four style font urls, trimmed, blanks dropped and duplicates removed, so a font
        // shared by several edge positions downloads once.
        val urls = listOfNotNull(
            style.edgeTopNumberFontUrl,
            style.edgeTopHalfNumberFontUrl,
            style.edgeBottomWholeNumberFontUrl,
            style.edgeBottomHalfNumberFontUrl,
        ).map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        val dir = File(context.cacheDir, "contact_sheet_edge_fonts").apply { mkdirs() }
        val downloaded = LinkedHashMap<String, Typeface>()
        for (url in urls) {
            val digest = MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8))
            val extension = if (url.lowercase(Locale.ROOT).endsWith(".otf")) ".otf" else ".ttf"
            // The cache name is the hex SHA-256 of the url plus .otf or .ttf from its suffix, so
            // the same url always maps to the same file.
            val target = File(dir, digest.joinToString("") { "%02x".format(it) } + extension)
            // Only a missing or empty file is downloaded again; existing files are reused across
            // renders.
            if (!target.exists() || target.length() <= 0L) {
                // A thrown exception, a non-success status or a missing body all count as failure;
                // the partial file is deleted and that url is skipped.
                val ok = runCatching {
                    client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                        val body = response.body
                        if (!response.isSuccessful || body == null) false
                        else {
                            FileOutputStream(target).use { out -> body.byteStream().copyTo(out) }
                            true
                        }
                    }
                }.getOrDefault(false)
                if (!ok) {
                    target.delete()
                    continue
                }
            }
            // A file the platform cannot read as a font is skipped and leaves no entry.
            runCatching { Typeface.createFromFile(target) }.getOrNull()?.let { downloaded[url] = it }
        }
        // Downloaded faces are keyed by url in download order and returned together with the
        // bundled map.
        return EdgeFonts(downloaded, bundled)
    }

    /** One slot's photo for an on-screen render, sized for its cell (photoLoadCoroutine 0). */
    private suspend fun loadPreviewPhoto(
        context: Context, imageLoader: ImageLoader, photos: List<Photo>, photoSources: List<String>, index: Int,
        cellWidth: Float, cellHeight: Float, outputScale: Float, decodeSize: Int, fetchOss: Boolean,
        onProgress: (Int, Int) -> Unit,
    ): Bitmap? = loadSlotPhoto(0, context, imageLoader, photos, photoSources, index, cellWidth, cellHeight, outputScale, decodeSize, fetchOss, onProgress)

    /** One slot's photo for an export render, at the export decode size (photoLoadCoroutine 1). */
    private suspend fun loadExportPhoto(
        context: Context, imageLoader: ImageLoader, photos: List<Photo>, photoSources: List<String>, index: Int,
        cellWidth: Float, cellHeight: Float, outputScale: Float, decodeSize: Int, fetchOss: Boolean,
        onProgress: (Int, Int) -> Unit,
    ): Bitmap? = loadSlotPhoto(1, context, imageLoader, photos, photoSources, index, cellWidth, cellHeight, outputScale, decodeSize, fetchOss, onProgress)

    /** The slot's photo through photoLoadCoroutine, with the slot's own source, if any, for that photo. */
    private suspend fun loadSlotPhoto(
        mode: Int, context: Context, imageLoader: ImageLoader, photos: List<Photo>, photoSources: List<String>, index: Int,
        cellWidth: Float, cellHeight: Float, outputScale: Float, decodeSize: Int, fetchOss: Boolean,
        onProgress: (Int, Int) -> Unit,
    ): Bitmap? {
        // An index past the photo list gives no bitmap, so extra template slots stay empty.
        val photo = photos.getOrNull(index) ?: return null
        // A slot's non-blank source replaces the photo's own for that photo id; otherwise the
        // loader gets no overrides.
        val overrides = photoSources.getOrNull(index)?.takeIf { it.isNotBlank() }?.let { mapOf(photo.id to it) } ?: emptyMap()
        return photoLoadCoroutine(mode, photos, index, onProgress, context, imageLoader, cellWidth, cellHeight, outputScale, decodeSize, fetchOss, overrides) as Bitmap?
    }

    /** The 20-parameter render, bounded to [maxWidthPx] x [maxHeightPx] and [maxBitmapBytes]. */
    private suspend fun renderSheetWithLimits(
        context: Context, imageLoader: ImageLoader, photos: List<RollPhoto>, roll: FilmRollEntity?, viewModel: FilmRollViewModel,
        template: CatalogTemplate, aspectRatio: RenderQuality, columns: PhotoSource, showFrameNumbers: Boolean,
        showCaptureTime: String, showThumbnails: String, showCustomFields: Boolean, verticalAlignment: Boolean,
        sheetWidth: Float, sheetHeight: Boolean, pixelsPerInch: Float, dateFormat: Float, pipeline: RenderPipeline,
        maxWidthPx: Int, maxHeightPx: Int, maxBitmapBytes: Int?, callback: ((Int, Int) -> Unit)?,
    ): Bitmap {
        // A missing roll is an error here, before any rendering starts.
        val target = roll ?: error("contact sheet roll missing")
        // The byte cap is divided by four, the bytes of one ARGB_8888 pixel, to get a pixel cap:
        // 24,000,000 bytes become 6,000,000 pixels. The rounded value of at least 1 and 2048 fill
        // the two size parameters.
        val rendered = renderSheet(
            context, imageLoader, photos, target, viewModel, template, aspectRatio, columns, showFrameNumbers,
            showCaptureTime, showThumbnails, sheetHeight, showCustomFields, sheetWidth, verticalAlignment, pixelsPerInch,
            dateFormat, pipeline, pixelsPerInch.roundToInt().coerceAtLeast(1), 2048, maxBitmapBytes?.let { it / 4 },
            callback ?: { _, _ -> },
        ) ?: error("contact sheet render failed")
        // Only the longer edge is checked against the smaller of the two limits; 10000 by 2500
        // against 8192 scales by 0.8192 to 8192 by 2048.
        val edge = max(rendered.width, rendered.height)
        val bound = min(maxWidthPx, maxHeightPx)
        if (edge <= bound) return rendered
        val factor = bound.toFloat() / edge
        val scaled = Bitmap.createScaledBitmap(
            rendered,
            (rendered.width * factor).roundToInt().coerceAtLeast(1),
            (rendered.height * factor).roundToInt().coerceAtLeast(1),
            true,
        )
        if (scaled !== rendered) rendered.recycle()
        return scaled
    }

    // ── Legacy strip helpers ──────────────────────────────────────────

    /** The header above the strips: the app logo on the left and the app name beside it. */
    private fun drawContactSheetHeader(canvas: Canvas, contentW: Float, s: Float, logo: Bitmap?, typeface: Typeface) {
        // Uses the same 238.87-unit header height the strip layout reserves; the 150-unit logo is
        // centred in it 40 units from the left edge.
        val headerH = 238.87416f * s
        val logoSize = 150f * s
        val top = (headerH - logoSize) / 2f
        if (logo != null) {
            canvas.drawBitmap(logo, null, RectF(40f * s, top, 40f * s + logoSize, top + logoSize), Paint(Paint.FILTER_BITMAP_FLAG))
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.BLACK
            this.typeface = typeface
            textSize = 72f * s
        }
        // The name follows the logo after a 36-unit gap, on a baseline 26 units below the header's
        // middle, in 72-unit text.
        canvas.drawText("Selrotec", 40f * s + logoSize + 36f * s, headerH / 2f + 26f * s, paint)
    }

    /**
     * One DX code bar of a frame: a clock track and the frame number ([number], 0-63) as six
     * bits, followed by the film's code bits ([fm] for the first bar, [frameLen] for the second).
     */
    private fun drawColoredBar(
        canvas: Canvas,
        yOffset: Float,
        left: Float,
        s: Float,
        number: Int,
        first: Boolean,
        style: ContactSheetIndexStyle,
        fm: String?,
        frameLen: String?,
    ) {
        // Frame number bits first, most significant first: 16 becomes 0 1 0 0 0 0. The film's bit
        // string follows, keeping only its 0 and 1 characters.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = style.dxLightColor.toArgb() }
        val bits = (0 until 6).map { (number shr (5 - it)) and 1 == 1 } +
            ((if (first) fm else frameLen).orEmpty().filter { it == '0' || it == '1' }.map { it == '1' })
        val cell = 6f * s
        val top = yOffset + 300f * s
        // A 2-unit track 300 units down spans every bit; each set bit adds a mark 0.8 of a 6-unit
        // cell wide, from 303 to 309.
        canvas.drawRect(left * s, top, (left * s) + bits.size * cell, top + 2f * s, paint)
        bits.forEachIndexed { i, on ->
            if (on) canvas.drawRect(left * s + i * cell, top + 3f * s, left * s + i * cell + cell * 0.8f, top + 9f * s, paint)
        }
    }

    /** The baseline of the labels under a strip's frames, for text of [size] source units. */
    private fun bottomLabelBaseline(yOffset: Float, s: Float, size: Float, paint: Paint): Float {
        // Sets the paint's text size as a side effect; callers set their own size again before
        // drawing.
        paint.textSize = size * s
        val bottomPadTop = (SRC_STRIP_H - SRC_BLACK_PAD_Y) * s + yOffset
        // Centres text in the bottom black pad from 320 to 350 units; ascent is negative, so with
        // ascent -18 and descent 5 at scale 1 the baseline is 320 + (30 - 5 + 18) / 2 = 341.5.
        return bottomPadTop + (SRC_BLACK_PAD_Y * s - paint.descent() - paint.ascent()) / 2f
    }

}
