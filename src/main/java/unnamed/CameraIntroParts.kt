/*
 * Composable pieces of the camera intro sheet and the small function objects it takes as
 * callbacks. CameraIntroSheetBody is the outer piece. It turns the cover tones into a gradient
 * background and feeds vertical drags into heightFraction, so the sheet can shrink or close. It
 * fades in CameraIntroHeroContent and overlays a close button and an optional marketing banner.
 * The title, parameter, description, sample gallery, cover pager and apply-cover overlay each draw
 * one part from plain values. HeroClickHandler and DisposeListener are plain function objects that
 * hosts pass as callbacks, and ScreenMetrics hides the keyboard when the sheet is entered.
 */
package unnamed

import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModelSampleImageDto
import com.selrotec.data.remote.MarketingCampaignConfigDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Screen-level setup of the camera intro sheet: the keyboard is hidden when it opens. */
object ScreenMetrics {
    @Composable
    operator fun invoke() {
        val keyboard = LocalSoftwareKeyboardController.current
        // A LaunchedEffect keyed on Unit does not restart on recomposition, so the keyboard is
        // hidden once on entry. The controller can be absent, hence the safe call.
        LaunchedEffect(Unit) { keyboard?.hide() }
    }
}

/** Run when the camera intro sheet leaves: the host view drops focus and the keyboard closes. */
class DisposeListener(private val hostView: View) : () -> Unit {
    override fun invoke() {
        // Focus is cleared first so no field in the host keeps focus once the sheet is gone. The
        // keyboard is then closed through the window.
        hostView.clearFocus()
        val imm = hostView.context.getSystemService(InputMethodManager::class.java)
        // The service lookup may give null, in which case only the focus is cleared. Flags 0 adds
        // no extra condition to hiding.
        imm?.hideSoftInputFromWindow(hostView.windowToken, 0)
    }
}

/** The sheet body waits until the window has been measured (a non-zero screen width). */
@Composable
fun isSheetContentVisible(): Boolean = LocalConfiguration.current.screenWidthDp > 0

/**
 * The apply-cover click of the camera intro: the cover on the current page is applied with its
 * index; without an apply callback the click closes the intro like a background tap.
 */
class HeroClickHandler(
    private val currentCoverPage: Int,
    private val coverCandidates: List<String>,
    private val onApplyClick: ((String, Int) -> Unit)?,
    private val onBackgroundClick: () -> Unit,
) : () -> Unit {
    /**
     * The page and the candidates are fixed when the handler is built, so a handler built earlier
     * applies the page it was built with. For example, with candidates [a, b], page 1 applies b
     * with index 1. Page 2 finds no url and falls back to onBackgroundClick, as does a missing
     * apply callback.
     */
    override fun invoke() {
        val url = coverCandidates.getOrNull(currentCoverPage)
        val apply = onApplyClick
        if (url != null && apply != null) apply(url, currentCoverPage) else onBackgroundClick()
    }
}

/** The brand line above the camera's title, and the chosen name option beside it when there is one. */
@Composable
fun IntroTitleBlock(
    title: String,
    titleColor: Color,
    sourceUrl: String?,
    brand: String,
    rightDetailField1: String?,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A blank brand is left out rather than drawn as an empty line.
        if (brand.isNotBlank()) {
            Text(text = brand, color = titleColor.copy(alpha = 0.7f), fontSize = 14.sp)
        }
        Text(text = title, color = titleColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // The option shows only when, once trimmed, it is non-empty and differs from the title.
        // For example, " Alpha " under the title "Alpha" is hidden.
        val detail = rightDetailField1?.trim()?.takeIf { it.isNotEmpty() && it != title }
        if (detail != null) {
            Text(text = detail, color = titleColor.copy(alpha = 0.6f), fontSize = 13.sp)
        }
        // The source is drawn as plain faint text, not as a link.
        if (!sourceUrl.isNullOrBlank()) {
            Text(text = sourceUrl, color = titleColor.copy(alpha = 0.5f), fontSize = 11.sp)
        }
    }
}

/** The camera's parameters as label/value rows. */
@Composable
fun IntroParameterList(contentColor: Color, parameters: List<IntroParameterItem>) {
    // Modifier order matters here. The clip comes before the background, so the tint gets rounded
    // corners. The first padding is a margin outside the panel, and the last one insets the rows
    // inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(contentColor.copy(alpha = 0.08f))
            .padding(vertical = 4.dp),
    ) {
        // Each parameter gets one row, with its title at the start and its value at the end. An
        // empty list leaves only the empty tinted panel.
        parameters.forEach { item ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(text = item.title, color = contentColor.copy(alpha = 0.6f), fontSize = 14.sp)
                Text(text = item.value, color = contentColor, fontSize = 14.sp)
            }
        }
    }
}

/** The camera's introduction text. */
@Composable
fun IntroDescriptionText(
    introText: String,
    contentColor: Color,
    marginStart: Dp = 24.dp,
    marginEnd: Dp = 24.dp,
) {
    // Both side margins default to 24dp, matching the horizontal padding of the other intro
    // blocks.
    Text(
        text = introText,
        color = contentColor.copy(alpha = 0.85f),
        fontSize = 15.sp,
        lineHeight = 22.sp,
        modifier = Modifier.fillMaxWidth().padding(start = marginStart, end = marginEnd),
    )
}

/** A row of sample photos taken with the camera; [samplePrefix] keys their image cache entries. */
@Composable
fun IntroSampleGallery(samples: List<String>, samplePrefix: String, modifier: Modifier = Modifier) {
    // The row scrolls horizontally with its own remembered scroll state, so samples wider than the
    // screen can be swiped through. The caller's modifier comes first in the chain.
    Row(
        modifier = modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each sample is a cropped 140dp square. The cache key joins prefix and url with "|", so
        // one url under two prefixes gets two entries, for example "hero|u" and "list|u".
        samples.forEach { url ->
            AsyncImage(
                model = coil.request.ImageRequest.Builder(androidx.compose.ui.platform.LocalContext.current)
                    .data(url)
                    .memoryCacheKey("$samplePrefix|$url")
                    .build(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(140.dp).clip(RoundedCornerShape(8.dp)),
            )
        }
    }
}

/** The "use this cover" overlay shown over a cover the user swiped to. */
@Composable
fun IntroApplyCoverOverlay(onApplyCoverClick: () -> Unit) {
    // The box fills its parent so the label can sit at the parent's bottom centre.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // The padding before the clip is the gap from the bottom edge. The padding after clickable
        // widens the pill and its touch area around the text.
        Text(
            text = "使用此封面",
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .padding(bottom = 16.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White.copy(alpha = 0.92f))
                .clickable(onClick = onApplyCoverClick)
                .padding(horizontal = 18.dp, vertical = 8.dp),
        )
    }
}

/** The cover of the camera intro: a pager over the candidates when there are several. */
@Composable
fun CameraIntroCoverPagerContent(
    coverPagerState: PagerState?,
    model: CameraModelDto,
    heroTitle: String,
    activeCoverUrl: String?,
    onCoverClick: (String) -> Unit,
    coverCandidates: List<String>,
) {
    // The pager is used only with a pager state and at least two candidates. Otherwise a single
    // image of activeCoverUrl is shown, so one candidate never gets a swipeable pager.
    if (coverPagerState != null && coverCandidates.size > 1) {
        HorizontalPager(state = coverPagerState, modifier = Modifier.fillMaxSize()) { page ->
            val url = coverCandidates.getOrNull(page)
            // Each page reports its own url on tap, not activeCoverUrl. A page index past the list
            // gives a null url, so the tap does nothing and the image gets no url.
            Box(modifier = Modifier.fillMaxSize().clickable { url?.let(onCoverClick) }) {
                CameraIntroCoverImage(model = model, heroTitle = heroTitle, activeCoverUrl = url, onLoadError = {})
            }
        }
    } else {
        // Without an active url the tap is ignored. Load errors are ignored in both branches.
        Box(modifier = Modifier.fillMaxSize().clickable { activeCoverUrl?.let(onCoverClick) }) {
            CameraIntroCoverImage(model = model, heroTitle = heroTitle, activeCoverUrl = activeCoverUrl, onLoadError = {})
        }
    }
}

/**
 * The camera intro sheet: its tone background, the intro content fading in, a close button, and
 * the marketing banner at the bottom when enabled. Dragging down lowers [heightFraction].
 */
@Composable
fun BoxWithConstraintsScope.CameraIntroSheetBody(
    configuration: Configuration,
    marketingBottomBannerEnabled: Boolean,
    marketingCampaign: MarketingCampaignConfigDto?,
    marketingCtaLabel: String,
    navigationBarBottomPadding: Dp,
    onMarketingCtaClick: () -> Unit,
    heightFraction: MutableFloatState,
    coverTones: State<List<Any?>>,
    sheetVisible: MutableState<Boolean>,
    model: CameraModelDto,
    activeCoverUrl: String?,
    coverCandidates: List<String>,
    coverPagerState: PagerState?,
    currentCoverPage: Int,
    initialPageIndex: Int,
    introContentColor: Color,
    fullTitle: String,
    rawBrand: String,
    fixedNameOption: String?,
    parameters: List<IntroParameterItem>,
    introText: String,
    bottomBannerExtraHeight: Dp,
    onSheetVerticalDrag: (Any?) -> Unit,
    onApplyClick: ((String, Int) -> Unit)?,
    onDismiss: () -> Unit,
    locationSearchState: List<Any>,
) {
    // Landscape is judged from this box's own constraints, not from the device orientation.
    val isLandscape = maxWidth > maxHeight
    // The status bar height becomes top padding for the content and the close button, so neither
    // sits under the bar.
    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Tone colours arrive as colours (or packed ARGB ints); anything else is skipped.
    val tones = coverTones.value.mapNotNull { value ->
        when (val tone = value as Any?) {
            is Color -> tone
            is Int -> Color(tone)
            else -> null
        }
    }
    // A gradient needs at least two colours, so with fewer usable tones a fixed dark grey gradient
    // is used instead.
    val background = if (tones.size >= 2) Brush.verticalGradient(tones) else Brush.verticalGradient(listOf(Color(0xFF2A2A2A), Color(0xFF141414)))
    // Entries that are not sample images are dropped, as are null urls.
    val samples = locationSearchState.mapNotNull { (it as? FilmModelSampleImageDto)?.imageUrl }
    // In landscape the cover width is 60% of the box height. In portrait it is the screen width
    // less 64dp, kept at least 1dp. For example, a 360dp-wide portrait screen gives a 296dp cover.
    val coverWidth = if (isLandscape) (maxHeight * 0.6f) else (configuration.screenWidthDp.dp - 64.dp).coerceAtLeast(1.dp)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .pointerInput(Unit) {
                // Each drag step is passed on as a fraction of the box height: a 120px drag in a
                // 1200px box sends 0.1. The height is kept at least 1 so the division never
                // divides by zero.
                detectVerticalDragGestures(onDragEnd = {
                    // A sheet dragged below half height closes; otherwise it springs back.
                    if (heightFraction.floatValue < 0.5f) onDismiss() else heightFraction.floatValue = 1f
                }) { _, dragAmount -> onSheetVerticalDrag(dragAmount / size.height.coerceAtLeast(1)) }
            },
    ) {
        // The hero content fades in over 300ms when sheetVisible turns true. No exit animation is
        // given, so the default one applies.
        AnimatedVisibility(
            visible = sheetVisible.value,
            modifier = Modifier.fillMaxSize().padding(top = topInset),
            enter = fadeIn(animationSpec = tween(durationMillis = 300)),
        ) {
            // The cover height follows heightFraction but never drops below half the width. For
            // example, a 296dp cover at fraction 0.3 is 148dp tall. Cover and background clicks do
            // nothing here; only onApplyClick is passed on.
            CameraIntroHeroContent(
                model = model,
                activeCoverUrl = activeCoverUrl,
                coverCandidates = coverCandidates,
                coverPagerState = coverPagerState,
                currentCoverPage = currentCoverPage,
                initialPageIndex = initialPageIndex,
                introContentColor = introContentColor,
                heroTitle = fullTitle,
                rawBrand = rawBrand,
                coverPlaceholderTitle = fullTitle,
                fixedNameOption = fixedNameOption,
                parameters = parameters,
                introText = introText,
                shortSamples = samples,
                bottomSpacing = bottomBannerExtraHeight,
                isLandscape = isLandscape,
                horizontalPadding = 24.dp,
                coverWidth = coverWidth,
                coverHeight = coverWidth * heightFraction.floatValue.coerceAtLeast(0.5f),
                leftColumnWidth = coverWidth + 32.dp,
                landscapeLeftColumnVerticalOffset = 24.dp,
                onCoverClick = {},
                onApplyClick = onApplyClick,
                onBackgroundClick = {},
            )
        }
        // The close button is declared after the content, so it draws on top of it, and it calls
        // onDismiss directly.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = topInset + 8.dp, end = 12.dp)
                .size(40.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.3f))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = "\u2715", color = Color.White, fontSize = 18.sp)
        }
        // The banner needs both the flag and a campaign. Its bottom padding includes the
        // navigation bar padding, so it sits above the bar.
        if (marketingBottomBannerEnabled && marketingCampaign != null) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = navigationBarBottomPadding + 16.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White.copy(alpha = 0.12f))
                    .clickable(onClick = onMarketingCtaClick)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank headline falls back to the campaign title. Its weight gives it the
                // remaining width, so the call-to-action text keeps its full size.
                Text(
                    text = marketingCampaign.headline.ifBlank { marketingCampaign.title },
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f),
                )
                Spacer(modifier = Modifier.width(12.dp))
                // A blank call-to-action text falls back to marketingCtaLabel.
                Text(
                    text = marketingCampaign.ctaText.ifBlank { marketingCtaLabel },
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
