/*
 * Builds the camera introduction sheet. CameraIntroBottomSheet turns a CameraModelDto into display
 * data: parameter rows, brand and title, resolved cover URLs and the starting cover page. It also
 * creates state holders for the sheet's height fraction, drag flag, visibility and cover tones,
 * and passes all of it to CameraIntroSheetBody. CameraIntroHeroContent lays out cover, page dots,
 * title, parameters, description and samples, as two columns in landscape or one scrolling column
 * in portrait. CameraIntroHeroCover frames the cover pager and adds the apply overlay, and
 * CameraIntroCoverImage draws one cover or a grey titled box.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import kotlin.coroutines.cancellation.CancellationException
import com.selrotec.R
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.remote.MarketingCampaignConfigDto

/**
 * Each derived value is remembered against the inputs it reads, so a new model or fixedNameOption
 * recomputes titles and rows, while recompositions caused by paging or dragging reuse them. Back
 * presses call onDismiss. fixedNameOption chooses which display-name option becomes the title.
 * onApplyClick may be null and is passed through unchanged to the body.
 */
@Composable
internal fun CameraIntroBottomSheet(
    model: CameraModelDto,
    onDismiss: () -> Unit,
    requireMarketingBeforeDismiss: Boolean,
    marketingCtaLabel: String,
    onMarketingCtaClick: () -> Unit,
    selectedCoverUrl: String?,
    onApplyClick: ((String, Int) -> Unit)?,
    fixedNameOption: String?,
) {
    BackHandler(onBack = onDismiss)
    ScreenMetrics()
    val context = LocalContext.current
    // Looked up once per context under the key camera_cover and may be null. A null campaign only
    // changes the layout together with requireMarketingBeforeDismiss, when the bottom banner
    // height is chosen below.
    val marketingCampaign: MarketingCampaignConfigDto? = remember(context) {
        SelrotecUtils3.getActiveCampaign(context, "camera_cover")
    }
    val hostView = LocalView.current
    val focusManager = LocalFocusManager.current
    // Keyed on hostView, so the listener built from the current view is handed to onDispose and
    // runs when the view changes or the sheet leaves composition.
    DisposableEffect(hostView) {
        val listener = DisposeListener(hostView)
        onDispose(listener)
    }

    // A null, empty or whitespace-only description falls back to the fixed placeholder text, so
    // introText is never empty.
    val introText = model.description?.trim().orEmpty().ifEmpty { "暂无该相机的文字介绍。" }
    // When attributes is non-null it alone defines the rows, kept in order, and any row whose
    // trimmed title or value is empty is dropped. The fixed fields below are used only when
    // attributes is null, so an empty attributes list yields no rows rather than the fallback set.
    val parameters = remember(model) {
        val attributes = model.attributes
        if (attributes != null) {
            attributes.mapNotNull { attr ->
                val title = attr.title.trim()
                val value = attr.value.trim()
                if (title.isEmpty() || value.isEmpty()) {
                    null
                } else {
                    IntroParameterItem(title = title, value = value)
                }
            }
        } else {
            // Fallback rows come in a fixed order. listOfNotNull drops each field that is null or
            // blank, and isFixedLens adds a row only when it is non-null, shown as one of two
            // fixed labels.
            listOfNotNull(
                parameterItemOrNull(title = "年份", value = model.year),
                parameterItemOrNull(title = "相机类型", value = model.cameraType),
                model.isFixedLens?.let { fixed ->
                    IntroParameterItem(
                        title = "是否固定镜头",
                        value = if (fixed) "是" else "否",
                    )
                },
                parameterItemOrNull(title = "卡口类型", value = model.mountType),
                parameterItemOrNull(title = "焦距", value = model.focalLength),
                parameterItemOrNull(title = "镜头结构", value = model.lensStructure),
            )
        }
    }

    // Returns the pair (brand, title). The model name comes from the option matching
    // fixedNameOption first, then the first listed option, then displayName.
    val (rawBrand, heroTitle) = remember(model, fixedNameOption) {
        val brand = model.displayBrand.trim()
        val rawModelName = (
            model.displayNameOption(fixedNameOption)
                ?: model.displayNameOptions.firstOrNull()
                ?: model.displayName.trim()
            ).trim()
        // removePrefix is exact and case-sensitive. With brand 'Foo', the name 'Foo M2' gives
        // 'M2', but 'foo M2' is kept whole. If nothing remains, as when the name equals the brand,
        // the title falls back to the trimmed model.name.
        val title = rawModelName
            .removePrefix(brand)
            .trim()
            .ifEmpty { null }
            ?: model.name.trim()
        brand to title
    }
    // Collapses each run of whitespace to one space, drops empty parts and joins with a space.
    // Brand ' Foo ' and title 'M2  Pro' give 'Foo M2 Pro'; an empty brand gives just 'M2 Pro'.
    val fullTitle = remember(rawBrand, heroTitle) {
        listOf(rawBrand, heroTitle)
            .map { part -> part.trim().replace(Regex("\\s+"), " ") }
            .filter { part -> part.isNotEmpty() }
            .joinToString(" ")
    }

    // A blank coverUrl becomes null here, so it can never enter the fallback list below.
    val directCoverUrl = model.coverUrl?.trim()?.takeIf { it.isNotEmpty() }
    // coverUrls wins whenever at least one entry is non-blank after trimming. Each entry goes
    // through UrlResolver and is kept as is when that returns null. Only an empty result falls
    // back to the single coverUrl, so the list has zero, one or many entries and that count
    // decides whether a pager exists.
    val coverCandidates = remember(model.coverUrls, directCoverUrl) {
        val rawCandidates = model.coverUrls.orEmpty()
            .map { raw -> raw.trim() }
            .filter { it.isNotEmpty() }
            .map { raw ->
                val normalized = UrlResolver.resolveUrlWithProcess(
                    raw,
                    null,
                ) ?: raw
                normalized
            }
        if (rawCandidates.isNotEmpty()) {
            rawCandidates
        } else {
            listOfNotNull(
                directCoverUrl?.let { coverUrl ->
                    UrlResolver.resolveUrlWithProcess(
                        coverUrl,
                        null,
                    ) ?: coverUrl
                },
            )
        }
    }

    // The caller's selection is resolved the same way as the candidates, so the indexOf lookup
    // below compares URLs in the same form.
    val preferredCoverUrl = remember(selectedCoverUrl) {
        selectedCoverUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { selectedUrl ->
            UrlResolver.resolveUrlWithProcess(
                selectedUrl,
                null,
            ) ?: selectedUrl
        }
    }
    // The start page is the exact position of the preferred URL among the candidates, or 0 when it
    // is null, blank or absent. With candidates [a, b, c] and preferred b, the pager opens on page
    // 1.
    val initialPageIndex = remember(coverCandidates, preferredCoverUrl) {
        val preferredIndex = preferredCoverUrl
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let(coverCandidates::indexOf)
            ?: -1
        preferredIndex.takeIf { it >= 0 } ?: 0
    }
    // A pager is created only for two or more covers. With one or none, coverPagerState is null
    // and currentCoverPage stays 0. The page-count lambda reads the current candidate list size.
    val coverPagerState = if (coverCandidates.size > 1) {
        rememberPagerState(initialPage = initialPageIndex) {
            coverCandidates.size
        }
    } else {
        null
    }
    val currentCoverPage = coverPagerState?.currentPage ?: 0
    // Null only when there are no candidates; the tone effect below then clears the tones, and
    // CameraIntroCoverImage draws a grey titled box.
    val activeCoverUrl = coverCandidates.getOrNull(currentCoverPage)
    val locationSearchViewModel: LocationSearchViewModel = hiltViewModel()
    val locationSearchState by locationSearchViewModel.locationsState.collectAsState()
    // Runs once when the sheet enters composition and drops any input focus, even where the
    // focused element would refuse.
    LaunchedEffect(Unit) {
        focusManager.clearFocus(force = true)
    }
    LaunchedEffect(model.id) {
        // The camera's sample photos are searched by its id; an unchanged id keeps the results.
        val inputQuery = model.id.trim()
        // The list is emptied before fetching so samples of the previous camera are not shown
        // while the new ones load. On cancellation the query is reset, so a later run with the
        // same id fetches again instead of being skipped by this check, and the cancellation is
        // rethrown. Any other failure also resets the query and leaves an empty list.
        if (inputQuery != locationSearchViewModel.searchQuery) {
            locationSearchViewModel.searchQuery = inputQuery
            locationSearchViewModel.locationsState.value = emptyList()
            if (inputQuery.isNotEmpty()) {
                locationSearchViewModel.locationsState.value =
                    try {
                        locationSearchViewModel.filmRepository.fetchCameraModelSampleImages(inputQuery)
                    } catch (e: CancellationException) {
                        locationSearchViewModel.searchQuery = ""
                        throw e
                    } catch (e: Throwable) {
                        locationSearchViewModel.searchQuery = ""
                        emptyList()
                    }
            }
        }
    }
    // The cover's tones are loaded again whenever the active cover or the model changes.
    val coverTones = remember { mutableStateOf<List<Any?>>(emptyList()) }
    LaunchedEffect(activeCoverUrl, model.id) {
        // The tone colours behind the sheet follow the cover shown.
        coverTones.value = if (activeCoverUrl == null) emptyList() else loadCameraIntroThumbnail(context, activeCoverUrl)
    }
    // Starts at 1 and, like the drag flag, is recreated for each model id, so opening another
    // camera discards any partial drag state.
    val heightFraction = remember(model.id) { mutableFloatStateOf(1f) }
    val sheetDragging = remember(model.id) { mutableStateOf(false) }
    // The handler receives both state holders. Because those holders are remembered per model id,
    // a new id also yields a new handler instead of one bound to stale state.
    val onSheetVerticalDrag = remember(
        sheetDragging,
        heightFraction,
    ) {
        DispatchFunction(
            sheetDragging = sheetDragging,
            heightFraction = heightFraction,
        )
    }
    // Starts false and becomes true only after the first composition, so the body composes once
    // with false before it sees true.
    val sheetVisible = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        sheetVisible.value = true
    }

    val introContentColor = Color.White
    val activityConfiguration = LocalConfiguration.current
    // The navigation-bar bottom inset feeds the banner height below and is also passed on to the
    // body.
    val navigationBarBottomPadding =
        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Space is reserved unless there is no active campaign and marketing is required before
    // dismissal; only that combination gets the flat 40 dp. Otherwise the height is the banner's
    // large height plus the inset plus 24 dp, so a 48 dp inset adds 72 dp to the banner height.
    val shouldReserveCampaignHeight = !(marketingCampaign == null && requireMarketingBeforeDismiss)
    val bottomBannerExtraHeight = if (shouldReserveCampaignHeight) {
        NonProCameraCoverBanner.largeHeight + navigationBarBottomPadding + 24.dp
    } else {
        40.dp
    }
    // Nothing is drawn while isSheetContentVisible() returns false, though the effects above have
    // already been launched.
    if (isSheetContentVisible()) {
        BoxWithConstraints(modifier = Modifier
            .fillMaxSize()
        ) {
            CameraIntroSheetBody(
                configuration = activityConfiguration,
                marketingBottomBannerEnabled = shouldReserveCampaignHeight,
                marketingCampaign = marketingCampaign,
                marketingCtaLabel = marketingCtaLabel,
                navigationBarBottomPadding = navigationBarBottomPadding,
                onMarketingCtaClick = onMarketingCtaClick,
                heightFraction = heightFraction,
                coverTones = coverTones,
                sheetVisible = sheetVisible,
                model = model,
                activeCoverUrl = activeCoverUrl,
                coverCandidates = coverCandidates,
                coverPagerState = coverPagerState,
                currentCoverPage = currentCoverPage,
                initialPageIndex = initialPageIndex,
                introContentColor = introContentColor,
                fullTitle = fullTitle,
                rawBrand = rawBrand,
                fixedNameOption = fixedNameOption,
                parameters = parameters,
                introText = introText,
                bottomBannerExtraHeight = bottomBannerExtraHeight,
                onSheetVerticalDrag = onSheetVerticalDrag,
                onApplyClick = onApplyClick,
                onDismiss = onDismiss,
                locationSearchState = locationSearchState,
            )
        }
    }
}

/**
 * With no URL it draws a rounded grey box with heroTitle centred and returns early, so no image
 * request is built. Load failures show the placeholder drawable and are also reported through
 * onLoadError.
 */
@Composable
internal fun CameraIntroCoverImage(
    model: CameraModelDto,
    heroTitle: String,
    activeCoverUrl: String?,
    onLoadError: (AsyncImagePainter.State.Error) -> Unit,
) {
    if (activeCoverUrl == null) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(10.dp))
                .background(Color.Gray.copy(alpha = 0.35f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = heroTitle,
                modifier = Modifier.padding(16.dp),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
            )
        }
        return
    }
    // The memory and disk cache keys join model id, coverRevision (0 when null) and URL, as in
    // camera_intro_cover|m1#r3|url. A new revision therefore bypasses cached bytes for an
    // unchanged URL, and the same URL is cached separately for each model.
    val coverCacheFingerprint =
        "camera_intro_cover|${model.id}#r${model.coverRevision ?: 0}|$activeCoverUrl"
    val filmDetailCoverRequest = ImageRequest.Builder(LocalContext.current)
        .data(activeCoverUrl)
        .memoryCacheKey(coverCacheFingerprint)
        .diskCacheKey(coverCacheFingerprint)
        .build()
    // Fit keeps the whole cover visible inside the rounded frame, leaving margins when aspect
    // ratios differ. The same placeholder is shown while loading and after an error.
    AsyncImage(
        model = filmDetailCoverRequest,
        contentDescription = null,
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(10.dp)),
        placeholder = painterResource(R.drawable.film_cover_placeholder),
        error = painterResource(R.drawable.film_cover_placeholder),
        onError = { state -> onLoadError(state) },
        contentScale = ContentScale.Fit,
    )
}

/**
 * The whole area is clickable, so taps that reach the background call onBackgroundClick. The apply
 * overlay is shown only when there are several covers, the user has moved off the page the sheet
 * opened on, and onApplyClick is non-null.
 */
@Composable
internal fun CameraIntroHeroContent(
    model: CameraModelDto,
    activeCoverUrl: String?,
    coverCandidates: List<String>,
    coverPagerState: PagerState?,
    currentCoverPage: Int,
    initialPageIndex: Int,
    introContentColor: Color,
    heroTitle: String,
    rawBrand: String,
    coverPlaceholderTitle: String,
    fixedNameOption: String?,
    parameters: List<IntroParameterItem>,
    introText: String,
    shortSamples: List<String>,
    bottomSpacing: Dp,
    isLandscape: Boolean,
    horizontalPadding: Dp,
    coverWidth: Dp,
    coverHeight: Dp,
    leftColumnWidth: Dp,
    landscapeLeftColumnVerticalOffset: Dp,
    onCoverClick: (String) -> Unit,
    onApplyClick: ((String, Int) -> Unit)?,
    onBackgroundClick: () -> Unit,
) {
    val hasMultipleCovers = coverCandidates.size > 1 && coverPagerState != null
    // True once the current page differs from the start page, for example opened on 1 and swiped
    // to 2. Swiping back to 1 hides the overlay again.
    val userSwipedAwayFromPreselectedPage = hasMultipleCovers && currentCoverPage != initialPageIndex
    val detailScrollState = rememberScrollState()
    val uiScope = rememberCoroutineScope()
    // Rebuilt whenever the page, the candidates or a callback changes, so the handler always holds
    // the page showing at that moment.
    val onApplyCoverClick = remember(onApplyClick, currentCoverPage, coverCandidates, onBackgroundClick) {
        HeroClickHandler(
            currentCoverPage = currentCoverPage,
            coverCandidates = coverCandidates,
            onApplyClick = onApplyClick,
            onBackgroundClick = onBackgroundClick,
        )
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onBackgroundClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // Landscape puts a fixed-width cover column beside a scrolling details column. Both are
        // pushed down by the same offset, so the cover and the title start level.
        if (isLandscape) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = horizontalPadding),
            ) {
                Column(
                    modifier = Modifier
                        .width(leftColumnWidth)
                        .fillMaxHeight()
                        .padding(top = landscapeLeftColumnVerticalOffset),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CameraIntroHeroCover(
                        model = model,
                        activeCoverUrl = activeCoverUrl,
                        coverCandidates = coverCandidates,
                        coverPagerState = coverPagerState,
                        coverWidth = coverWidth,
                        coverHeight = coverHeight,
                        showUserCoverApplyOverlay = userSwipedAwayFromPreselectedPage && onApplyClick != null,
                        onApplyCoverClick = onApplyCoverClick,
                        onCoverClick = onCoverClick,
                        heroTitle = coverPlaceholderTitle,
                    )
                    if (hasMultipleCovers) {
                        // The page-click callback is remembered per scope and pager state, so the
                        // indicator receives the same instance across recompositions.
                        val onCoverPageSelected = remember(uiScope, coverPagerState) {
                            @Suppress("UNCHECKED_CAST")
                            (PagerScrollAction(0, uiScope, coverPagerState) as (Int) -> Unit)
                        }
                        heroCoverPageIndicator(
                            pageCount = coverCandidates.size,
                            currentPage = currentCoverPage,
                            onPageClick = onCoverPageSelected,
                            dotColor = introContentColor,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .verticalScroll(detailScrollState),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(modifier = Modifier.height(landscapeLeftColumnVerticalOffset))
                    IntroTitleBlock(
                        title = heroTitle,
                        titleColor = introContentColor,
                        sourceUrl = null,
                        brand = rawBrand,
                        rightDetailField1 = fixedNameOption,
                    )
                    if (parameters.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(18.dp))
                        IntroParameterList(
                            contentColor = introContentColor,
                            parameters = parameters,
                        )
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                    IntroDescriptionText(
                        introText = introText,
                        contentColor = introContentColor,
                        marginStart = 32.dp,
                        marginEnd = 32.dp,
                    )
                    if (shortSamples.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(28.dp))
                        IntroSampleGallery(
                            samples = shortSamples,
                            samplePrefix = "camera_intro_sample",
                            modifier = Modifier.padding(horizontal = 32.dp),
                        )
                    }
                    Spacer(modifier = Modifier.height(bottomSpacing))
                }
            }
        } else {
            // Portrait stacks everything in one scrolling column. Its scroll state also decides
            // when the floating header appears below.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(detailScrollState),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(24.dp))
                CameraIntroHeroCover(
                    model = model,
                    activeCoverUrl = activeCoverUrl,
                    coverCandidates = coverCandidates,
                    coverPagerState = coverPagerState,
                    coverWidth = coverWidth,
                    coverHeight = coverHeight,
                    showUserCoverApplyOverlay = userSwipedAwayFromPreselectedPage && onApplyClick != null,
                    onApplyCoverClick = onApplyCoverClick,
                    onCoverClick = onCoverClick,
                    heroTitle = coverPlaceholderTitle,
                )
                // With the indicator, 12 dp above it plus 10 dp below it plus a 14 dp spacer
                // separate cover and title. Without it, a single 36 dp spacer does.
                if (hasMultipleCovers && coverPagerState != null) {
                    val onCoverPageSelected = remember(uiScope, coverPagerState) {
                        @Suppress("UNCHECKED_CAST")
                        (PagerScrollAction(0, uiScope, coverPagerState) as (Int) -> Unit)
                    }
                    heroCoverPageIndicator(
                        pageCount = coverCandidates.size,
                        currentPage = currentCoverPage,
                        onPageClick = onCoverPageSelected,
                        dotColor = introContentColor,
                        modifier = Modifier.padding(top = 12.dp, bottom = 10.dp),
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                } else {
                    Spacer(modifier = Modifier.height(36.dp))
                }
                IntroTitleBlock(
                    title = heroTitle,
                    titleColor = introContentColor,
                    sourceUrl = null,
                    brand = rawBrand,
                    rightDetailField1 = fixedNameOption,
                )
                if (parameters.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(18.dp))
                    IntroParameterList(
                        contentColor = introContentColor,
                        parameters = parameters,
                    )
                }
                Spacer(modifier = Modifier.height(18.dp))
                IntroDescriptionText(
                    introText = introText,
                    contentColor = introContentColor,
                )
                if (shortSamples.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(28.dp))
                    IntroSampleGallery(
                        samples = shortSamples,
                        samplePrefix = "camera_intro_sample",
                        modifier = Modifier.padding(horizontal = 24.dp),
                    )
                }
                Spacer(modifier = Modifier.height(bottomSpacing))
            }
        }

        // The compact header shows only in portrait, once the scroll passes the cover width minus
        // 80 dp, converted to pixels for the current density. A 280 dp cover shows it after 200 dp
        // of scrolling.
        val showFloatingHeader = run {
            val threshold = with(LocalDensity.current) { (coverWidth - 80.dp).roundToPx() }
            !isLandscape && detailScrollState.value > threshold
        }
        // Drawn after the content inside the same Box, so it sits on top of the scrolling column.
        if (showFloatingHeader) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(Color(0xFF141414).copy(alpha = 0.94f)),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = heroTitle.replace('\u00a0', ' '),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 64.dp, vertical = 17.dp),
                    color = introContentColor,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = 14.sp),
                )
            }
        }
    }
}

/**
 * Fixes the cover to coverWidth by coverHeight and delegates the pages to
 * CameraIntroCoverPagerContent. The overlay comes after the surface, so it is drawn above the
 * cover.
 */
@Composable
private fun CameraIntroHeroCover(
    model: CameraModelDto,
    activeCoverUrl: String?,
    coverCandidates: List<String>,
    coverPagerState: PagerState?,
    coverWidth: Dp,
    coverHeight: Dp,
    showUserCoverApplyOverlay: Boolean,
    onApplyCoverClick: () -> Unit,
    onCoverClick: (String) -> Unit,
    heroTitle: String,
) {
    // Checks only the end of the lowercased URL. 'cover.PNG' matches, but 'cover.png?x=1' does not
    // and so keeps the shadow.
    val useSystemPngElevationShadow = activeCoverUrl
        ?.lowercase()
        ?.endsWith(".png") == true
    Box(
        modifier = Modifier
            .width(coverWidth)
            .height(coverHeight),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(10.dp),
            color = Color.Transparent,
            // No shadow for PNG covers or when there is no cover at all
            shadowElevation = if (!useSystemPngElevationShadow && activeCoverUrl != null) 24.dp else 0.dp,
        ) {
            CameraIntroCoverPagerContent(
                coverPagerState = coverPagerState,
                model = model,
                heroTitle = heroTitle,
                activeCoverUrl = activeCoverUrl,
                onCoverClick = onCoverClick,
                coverCandidates = coverCandidates,
            )
        }
        // Shown only when the caller passes true. CameraIntroHeroContent passes true only after a
        // swipe away from the start page with an apply callback present.
        if (showUserCoverApplyOverlay) {
            IntroApplyCoverOverlay(onApplyCoverClick = onApplyCoverClick)
        }
    }
}

/** A parameter row, or null when its value is missing or blank. */
private fun parameterItemOrNull(title: String, value: String?): IntroParameterItem? =
    value?.trim()?.takeIf { it.isNotEmpty() }?.let { IntroParameterItem(title = title, value = it) }
