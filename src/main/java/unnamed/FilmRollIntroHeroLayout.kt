/*
 * Lays out a film-roll intro screen in one of two arrangements chosen from the available space.
 * When wider than tall, it puts a fixed-width cover column beside a scrolling text column;
 * otherwise it uses one scrolling column with the cover area on top. All inputs arrive as
 * constructor properties. invoke derives colours and sizes from them and the given constraints,
 * then emits the same sequence of title, parameter strip, optional action capsule, description and
 * sample images in either arrangement. The shared scrollState scrolls the text, and in portrait it
 * also decides when a compact title bar appears.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrotec.data.model.FilmModel
import kotlinx.coroutines.launch

/**
 * Holds every value the layout needs so one instance can be invoked as a composable; nothing is
 * stored besides these properties, and each call recomputes the derived sizes.
 */
class FilmRollIntroHeroLayout(
    val imageUrls: List<String>,
    val pagerState: PagerState?,
    val initialPage: Int,
    val title: String,
    val backgroundColor: Color,
    val film: FilmModel?,
    val horizontalPadding: Dp,
    val density: Density,
    val thumbnails: List<*>,
    val scrollState: ScrollState,
    val topInset: Dp,
    val containerHeight: Dp,
    val selectedIndex: Int?,
    val showFooter: Boolean,
    val showDetails: Boolean,
    val showRatings: Boolean,
    val showReviews: Boolean,
    val onClick: () -> Unit,
    val onSelect: (Int) -> Unit,
    val pagerActions: l90,
    val heading: String,
    val subtitle: String,
    val details: List<Pair<String, String>>,
    val onAction: (() -> Unit)?,
    val caption: String,
    val sampleItems: List<String>,
    val collapsedHeight: Dp,
    val expandedHeight: Dp,
    val layoutConfig: BlurState
) {
    /**
     * Must run in a composable context; maxWidth and maxHeight are read from the given scope, so
     * the branch and sizes follow its current constraints.
     */
    @Composable
    operator fun invoke(constraints: BoxWithConstraintsScope) {
        // Landscape means strictly wider than tall, so a square space, e.g. 400dp by 400dp, takes
        // the portrait branch.
        val isLandscape = constraints.maxWidth > constraints.maxHeight
        val heroImageCount = imageUrls.size
        // Pager controls need at least two images and a pager state; with one URL or a null
        // pagerState no indicator is shown, and portrait uses a fixed 18dp gap instead.
        val isPagerVisible = heroImageCount > 1 && pagerState != null
        // getOrNull yields null when initialPage is out of range, e.g. page 3 with two URLs or a
        // negative page, and then the title string is passed instead.
        val initialSampleImage = imageUrls.getOrNull(initialPage) ?: title
        // Landscape always uses white; portrait uses white below luminance 0.55, so a black
        // background (0) gets white and a white background (1) gets 0xFF141414.
        val heroContentColor = if (isLandscape || backgroundColor.luminance() < 0.55f) Color.White else Color(0xFF141414)
        // The isDark flag mirrors the white-foreground choice; with no film the logo is null.
        val brandLogo = film?.selectFilmBrandLogo(isDark = heroContentColor == Color.White)
        // Width after both side paddings, floored at 1dp: 360dp with 24dp padding gives 312dp, and
        // padding over half the width still yields 1dp rather than a negative size.
        val contentWidth = (constraints.maxWidth - horizontalPadding * 2).coerceAtLeast(1.dp)
        val coverWidth = clampedWidth(contentWidth, constraints.maxHeight, 1f)
        val coverColumnWidth = heroCoverInset * 2 + coverWidth
        val coverTopOffset = centerOffset(constraints.maxHeight, coverWidth)
        // Only the landscape text column adds this inset below its last item.
        val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // Scroll distance at which the compact bar appears, e.g. a 420dp container with a 24dp top
        // inset gives 316dp.
        val collapseThreshold = containerHeight - topInset - 80.dp
        // Rounded to whole pixels because scrollState.value counts pixels.
        val collapseThresholdPx = with(density) { collapseThreshold.roundToPx() }

        if (isLandscape) {
            // Emitted first and filling the whole space, so the row content follows it in drawing
            // order.
            heroBackdrop(thumbnails, Modifier.fillMaxSize())
            Row(
                modifier = Modifier.fillMaxSize().padding(horizontal = horizontalPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Fixed-width cover column that does not scroll, unlike the weighted column beside
                // it.
                Column(
                    modifier = Modifier.width(coverColumnWidth).fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Both landscape columns open with the same coverTopOffset spacer, so the
                    // cover and the heading start at the same height.
                    Spacer(Modifier.height(coverTopOffset))
                    heroLandscapeCover(
                        title = title,
                        imageUrls = imageUrls,
                        pagerState = pagerState,
                        selectedIndex = selectedIndex,
                        coverMaxWidth = coverWidth,
                        isPagerVisible = isPagerVisible,
                        collapseOnEnter = !showFooter,
                        showDetails = showDetails,
                        showRatings = showRatings,
                        showReviews = showReviews,
                        initialSampleImage = initialSampleImage,
                        onClick = onClick,
                        onSelect = onSelect
                    )
                    if (isPagerVisible) {
                        // Keyed on pagerActions and pagerState, so the callback is rebuilt only
                        // when either changes; each tap launches an animated scroll to the tapped
                        // page.
                        val onNavigate: (Int) -> Unit = remember(pagerActions, pagerState) {
                            { page -> pagerActions.launch { pagerState?.animateScrollToPage(page) } }
                        }
                        heroCoverPageIndicator(
                            pageCount = imageUrls.size,
                            activeIndex = initialPage,
                            onNavigate = onNavigate,
                            foreground = heroContentColor,
                            modifier = Modifier.padding(top = 18.dp)
                        )
                    }
                }
                // Takes all width left after the cover column and scrolls with the shared
                // scrollState.
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(coverTopOffset))
                    heroTitle(heading, heroContentColor, null, subtitle, brandLogo)
                    if (details.isNotEmpty()) {
                        Spacer(Modifier.height(18.dp))
                        // Each Pair becomes an IntroParameterItem from its first and second
                        // values, keeping list order.
                        val mappedDetails = details.map { it -> IntroParameterItem(it.first, it.second) }
                        heroParameterStrip(foreground = heroContentColor, details = mappedDetails)
                    }
                    // The capsule is emitted only when onAction is set, centred in the column.
                    if (onAction != null) {
                        Spacer(Modifier.height(18.dp))
                        heroUseFilmCapsule(
                            label = onAction,
                            isDarkForeground = heroContentColor == Color.White,
                            background = backgroundColor,
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        )
                    }
                    Spacer(Modifier.height(18.dp))
                    // Landscape gives the description 32dp on both sides; portrait uses the
                    // helper's defaults.
                    heroDescription(text = caption, foreground = heroContentColor, startPadding = 32.dp, endPadding = 32.dp)
                    if (sampleItems.isNotEmpty()) {
                        Spacer(Modifier.height(28.dp))
                        heroSampleImages(sampleItems, "intro_sample", Modifier.padding(horizontal = 32.dp))
                    }
                    // Bottom gap is 20dp plus the navigation bar inset, e.g. 68dp with a 48dp bar.
                    Spacer(Modifier.height(20.dp + bottomPadding))
                }
            }
        } else {
            // Portrait puts everything, cover area included, in one column scrolled by
            // scrollState, so the cover scrolls away with the text.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only this portrait cover area receives the collapsed, expanded and container
                // heights and layoutConfig.
                heroCoverArea(
                    title = title,
                    imageUrls = imageUrls,
                    pagerState = pagerState,
                    selectedIndex = selectedIndex,
                    collapsedHeight = collapsedHeight,
                    containerHeight = containerHeight,
                    showFooter = showFooter,
                    expandedHeight = expandedHeight,
                    background = backgroundColor,
                    layoutConfig = layoutConfig,
                    isPagerVisible = isPagerVisible,
                    showDetails = showDetails,
                    showRatings = showRatings,
                    showReviews = showReviews,
                    initialSampleImage = initialSampleImage,
                    onClick = onClick,
                    onSelect = onSelect
                )
                if (isPagerVisible) {
                    val onNavigate: (Int) -> Unit = remember(pagerActions, pagerState) {
                        { page -> pagerActions.launch { pagerState?.animateScrollToPage(page) } }
                    }
                    heroCoverPageIndicator(
                        pageCount = imageUrls.size,
                        activeIndex = initialPage,
                        onNavigate = onNavigate,
                        foreground = heroContentColor,
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 10.dp)
                    )
                } else {
                    // Without pager dots, an 18dp gap separates the heading from the cover.
                    Spacer(Modifier.height(18.dp))
                }
                heroTitle(heading, heroContentColor, null, subtitle, brandLogo)
                if (details.isNotEmpty()) {
                    Spacer(Modifier.height(18.dp))
                    val mappedDetails = details.map { it -> IntroParameterItem(it.first, it.second) }

                    heroParameterStrip(foreground = heroContentColor, details = mappedDetails)
                }
                if (onAction != null) {
                    Spacer(Modifier.height(18.dp))
                    heroUseFilmCapsule(
                        label = onAction,
                         isDarkForeground = heroContentColor == Color.White,
                        background = backgroundColor,
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )
                }
                Spacer(Modifier.height(18.dp))
                heroDescription(text = caption, foreground = heroContentColor)
                if (sampleItems.isNotEmpty()) {
                    Spacer(Modifier.height(28.dp))
                    // Samples get 24dp side padding here against 32dp in landscape.
                    heroSampleImages(sampleItems, "intro_sample", Modifier.padding(horizontal = 24.dp))
                }
                // A fixed 120dp tail, with no navigation inset added, ends the portrait column.
                Spacer(Modifier.height(120.dp))
            }
        }
        
        // Reading scrollState.value during composition reruns this check as the user scrolls;
        // landscape never shows the bar, since its cover column stays in place.
        if (!isLandscape && scrollState.value > collapseThresholdPx) {
            // Compact title bar once the hero has scrolled out of view
             Box(
                modifier = Modifier.fillMaxWidth().height(56.dp + topInset).background(backgroundColor.copy(alpha = 0.94f)),
                contentAlignment = Alignment.TopStart
             ) {
                // Copies titleMedium with only the size changed to 14sp; the weight is set
                // separately on Text.
                val compactTypography = MaterialTheme.typography.titleMedium.copy(fontSize = 14.sp)
                Text(
                    text = heading,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 64.dp, vertical = 17.dp),
                    color = heroContentColor,
                    style = compactTypography,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
             }
        }
    }
}
