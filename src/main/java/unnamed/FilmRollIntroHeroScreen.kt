/*
 * Builds a film's intro hero screen. It stacks a cover area (one image or a horizontally paged
 * set), optional page dots, the title, tags and an age line in one vertically scrolling column
 * over a solid bottom color. heroScreen sizes the cover from the screen width and passes a single
 * PagerState down, so the pager in heroCoverArea and the dots from heroCoverPageIndicator stay in
 * step. Every cover is drawn by heroCoverImage, which keys Coil's caches by URL and reload token
 * and reports failing URLs through onCoverState. On Android 12 and newer the bottom edge of a
 * remote cover is blurred with Haze before it fades into heroBottomColor.
 */
package unnamed

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsIgnoringVisibility
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.selrotec.R
import com.selrotec.data.model.FilmModel

/**
 * Draws a square cover of side coverImageWidth with the apply capsule centered over it. Unlike
 * heroCoverArea it adds no blur or fade. With themePrimary it adds two stacked soft shadows and a
 * thin white border before clipping to the rounded shape.
 */
@Composable
fun heroLandscapeCover(
    coverUrl: String?,
    coverUrls: List<String>,
    pagerState: PagerState?,
    coverReloadToken: Int?,
    coverImageWidth: Dp,
    isMultiPage: Boolean,
    themePrimary: Boolean,
    canAutoApply: Boolean,
    isApply: Boolean,
    hasLocalCover: Boolean,
    localPreviewUrl: String?,
    onUseCoverClick: () -> Unit,
    onCoverState: (String) -> Unit,
) {
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = Modifier.size(coverImageWidth),
        contentAlignment = Alignment.Center,
    ) {
        // The shadows and border come before clip(shape) and use clip = false, so they draw
        // outside the rounded corners while the image stays clipped. Moving clip earlier would cut
        // the shadows off.
        val coverModifier =
            Modifier
                .fillMaxSize()
                .then(
                    if (themePrimary) {
                        // A 22 dp shadow at 12% black layered under a wider 42 dp shadow at 18%
                        // black gives a soft, deep drop shadow.
                        Modifier.shadow(
                            elevation = 22.dp,
                            shape = shape,
                            clip = false,
                            ambientColor = Color.Black.copy(alpha = 0.12f),
                            spotColor = Color.Black.copy(alpha = 0.12f),
                        )
                            .shadow(
                                elevation = 42.dp,
                                shape = shape,
                                clip = false,
                                ambientColor = Color.Black.copy(alpha = 0.18f),
                                spotColor = Color.Black.copy(alpha = 0.18f),
                            )
                            .border(0.5.dp, Color.White.copy(alpha = 0.22f), shape)
                    } else {
                        Modifier
                    },
                ).clip(shape)
        Box(
            modifier = coverModifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // Paging needs both the flag and a non-null pager state. If either is missing, a
            // single image is shown instead.
            if (isMultiPage && pagerState != null) {
                // A page index past the end of coverUrls renders an empty page instead of
                // throwing.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                ) { index ->
                    val url = coverUrls.getOrNull(index) ?: return@HorizontalPager
                    heroCoverImage(
                        url = url,
                        reloadToken = coverReloadToken,
                        modifier = Modifier.fillMaxSize(),
                        onState = onCoverState,
                    )
                }
            } else {
                // A local preview URL takes precedence over coverUrl. If both are null,
                // heroCoverImage shows the placeholder.
                heroCoverImage(
                    url = localPreviewUrl ?: coverUrl,
                    reloadToken = coverReloadToken,
                    modifier = Modifier.fillMaxSize(),
                    onState = onCoverState,
                )
            }
        }
        // Declared after the image box so it draws on top, centered by the outer Box. It renders
        // nothing unless its own conditions hold.
        heroUseCoverCapsule(
            canAutoApplyCover = canAutoApply,
            isApplyingCover = isApply,
            hasLocalCover = hasLocalCover,
            localPreviewUrl = localPreviewUrl,
            onClick = onUseCoverClick,
        )
    }
}

/**
 * The whole background is clickable and calls onStartWatching. Taps consumed by an inner
 * clickable, such as the page dots or the age line, do not reach it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun heroScreen(
    historyAgeText: String,
    historyAgeValue: String,
    llStarsImageUrl: String,
    llStarsImageUpdatedAt: String?,
    filmModel: FilmModel,
    coverUrls: List<String>,
    pagerState: PagerState,
    coverIndex: Int,
    coverReloadToken: Int?,
    historyTags: List<String>,
    filmSubhistoryUrls: List<String>,
    heroBottomColor: Color,
    filmExternalLinks: List<String>,
    hasLocalCover: Boolean,
    canAutoApplyCover: Boolean,
    isApplyingCover: Boolean,
    isMultiPageCover: Boolean,
    onStartWatching: () -> Unit,
    onOpenLlStars: () -> Unit,
    onCoverState: (String) -> Unit,
    onUseCoverClick: () -> Unit,
) {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Blur is enabled only on API 31 and above. heroCoverArea also skips the haze effect below
    // that level, so older devices get no blur.
    val hazeState = rememberHazeState(blurEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
    val windowInsets = WindowInsets.statusBarsIgnoringVisibility
    // statusBarsIgnoringVisibility keeps the top padding even while the status bar is hidden, so
    // the content does not jump when the bar toggles.
    val systemTopPadding = windowInsets.asPaddingValues().calculateTopPadding()
    val screenWidth = configuration.screenWidthDp.dp
    // A local cover is inset by EdgePadding on both sides. maxOf keeps the width at least 1 dp
    // when the screen is narrower than twice EdgePadding. A remote cover spans the full screen
    // width.
    val coverImageWidth =
        if (hasLocalCover) {
            maxOf(1.dp, screenWidth - EdgePadding * 2f)
        } else {
            screenWidth
        }
    // The cover is square, so its height follows the width.
    val coverImageHeight = coverImageWidth
    // Applied as a floor in the heroCoverArea call, so the cover area is never shorter than 100
    // dp.
    val minCoverHeight = 100.dp
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    // Used as the column's bottom padding so the last line scrolls clear of the bottom inset.
    val bottomInset = currentBottomInset()

    BoxWithConstraints(
        modifier =
            Modifier
                .fillMaxSize()
                .background(heroBottomColor)
                .clickable(onClick = onStartWatching),
    ) {
        // The cover area on top, then its page dots, the title and the history tags, scrolling
        // together above the bottom inset.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(top = systemTopPadding, bottom = bottomInset),
        ) {
            // A pager state is passed only for multi-page covers. Otherwise heroCoverArea shows
            // coverUrls[coverIndex], and an out-of-range index yields null and therefore the
            // placeholder.
            heroCoverArea(
                coverUrl = coverUrls.getOrNull(coverIndex),
                coverUrls = coverUrls,
                pagerState = if (isMultiPageCover) pagerState else null,
                coverReloadToken = coverReloadToken,
                coverImageWidth = coverImageWidth,
                coverImageHeight = maxOf(coverImageHeight, minCoverHeight),
                hasLocalCover = hasLocalCover,
                bottomFadeHeight = 72.dp,
                heroBottomColor = heroBottomColor,
                hazeState = hazeState,
                isMultiPage = isMultiPageCover,
                canAutoApply = canAutoApplyCover,
                isApply = isApplyingCover,
                hasLocalCover2 = hasLocalCover,
                localPreviewUrl = coverUrls.getOrNull(coverIndex),
                onUseCoverClick = onUseCoverClick,
                onCoverState = onCoverState,
            )
            // Reading pagerState.currentPage here recomposes the dots whenever the pager settles
            // on a new page.
            if (isMultiPageCover) {
                // animateScrollToPage suspends, so each dot tap launches it on the remembered
                // scope, which is cancelled when the screen leaves composition.
                heroCoverPageIndicator(
                    pageCount = coverUrls.size,
                    currentPage = pagerState.currentPage,
                    onPageClick = { page -> scope.launch { pagerState.animateScrollToPage(page) } },
                    dotColor = Color.White,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                )
            }
            Text(
                text = filmModel.displayName,
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(horizontal = EdgePadding, vertical = 12.dp),
            )
            // Tags are joined with a middle dot, so ["Drama", "1999"] becomes "Drama · 1999". The
            // line is omitted entirely when the list is empty.
            if (historyTags.isNotEmpty()) {
                Text(
                    text = historyTags.joinToString(" · "),
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = EdgePadding),
                )
            }
            // The line appears only when the label is non-empty, with the value appended after a
            // space. Its own clickable opens llStars and consumes the tap, so the background's
            // onStartWatching does not fire.
            if (historyAgeText.isNotEmpty()) {
                Text(
                    text = "$historyAgeText $historyAgeValue",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = EdgePadding, vertical = 8.dp).clickable(onClick = onOpenLlStars),
                )
            }
        }
    }
}

/**
 * Fills the full width at coverImageHeight. A local cover is drawn Fit-scaled in a coverImageWidth
 * × coverImageHeight box centered in that area. A remote cover fills the area cropped, with a
 * blurred and color-faded bottom edge.
 */
@Composable
fun heroCoverArea(
    coverUrl: String?,
    coverUrls: List<String>,
    pagerState: PagerState?,
    coverReloadToken: Int?,
    coverImageWidth: Dp,
    coverImageHeight: Dp,
    hasLocalCover: Boolean,
    bottomFadeHeight: Dp,
    heroBottomColor: Color,
    hazeState: HazeState,
    isMultiPage: Boolean,
    canAutoApply: Boolean,
    isApply: Boolean,
    hasLocalCover2: Boolean,
    localPreviewUrl: String?,
    onUseCoverClick: () -> Unit,
    onCoverState: (String) -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxWidth().height(coverImageHeight),
        contentAlignment = Alignment.Center,
    ) {
        // hazeSource marks the image as the content that the blur box below samples, so it must
        // sit on the image layer itself.
        val coverModifier =
            if (hasLocalCover) {
                // The later fillMaxSize cannot grow past this fixed size, so a local cover keeps
                // its exact dimensions.
                Modifier.size(coverImageWidth, coverImageHeight).hazeSource(hazeState)
            } else {
                Modifier.fillMaxSize().hazeSource(hazeState)
            }

        if (isMultiPage && pagerState != null) {
            HorizontalPager(
                state = pagerState,
                modifier = if (hasLocalCover) Modifier.size(coverImageWidth, coverImageHeight) else Modifier.fillMaxSize(),
            ) { index ->
                val url = coverUrls.getOrNull(index) ?: return@HorizontalPager
                // Fit letterboxes a local cover so none of it is cut. Crop fills the area edge to
                // edge with a remote cover.
                heroCoverImage(
                    url = url,
                    reloadToken = coverReloadToken,
                    modifier = coverModifier.fillMaxSize(),
                    contentScale = if (hasLocalCover) ContentScale.Fit else ContentScale.Crop,
                    onState = onCoverState,
                )
            }
        } else {
            heroCoverImage(
                url = localPreviewUrl ?: coverUrl,
                reloadToken = coverReloadToken,
                modifier = coverModifier.fillMaxSize(),
                contentScale = if (hasLocalCover) ContentScale.Fit else ContentScale.Crop,
                onState = onCoverState,
            )
        }

        // The blurred bottom edge is only drawn where the platform supports blur effects.
        if (!hasLocalCover && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Tints are cleared so only blur applies, with no color wash. An infinite endY makes
            // the gradient span the box's full height. On a 72 dp box, the mask keeps the blur
            // fully on for about the first 52 dp and fades it out over the last 20 dp.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(bottomFadeHeight)
                        .hazeEffect(hazeState) {
                            blurRadius = 12.dp
                            tints = emptyList()
                            mask =
                                Brush.verticalGradient(
                                    colorStops =
                                        arrayOf(
                                            0f to Color.Black,
                                            0.72f to Color.Black,
                                            1f to Color.Transparent,
                                        ),
                                    startY = 0f,
                                    endY = Float.POSITIVE_INFINITY,
                                )
                        },
            )
        }

        if (!hasLocalCover) {
            // Declared after the blur so it draws on top. It runs from transparent, to 18% at
            // about 37 dp, to 72% at about 59 dp, to solid heroBottomColor at the bottom edge.
            // This blends the image into the screen's background color below.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(bottomFadeHeight)
                        .background(
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                0.52f to heroBottomColor.copy(alpha = 0.18f),
                                0.82f to heroBottomColor.copy(alpha = 0.72f),
                                1f to heroBottomColor,
                            ),
                        ),
            )
        }

        // Declared last so it draws above the image, the blur and the fade.
        heroUseCoverCapsule(
            canAutoApplyCover = canAutoApply,
            isApplyingCover = isApply,
            hasLocalCover = hasLocalCover2,
            localPreviewUrl = localPreviewUrl,
            onClick = onUseCoverClick,
            modifier = Modifier.align(Alignment.Center),
        )
    }
}

/**
 * A null or blank URL draws the bundled placeholder and returns early, so no request is built.
 */
@Composable
internal fun heroCoverImage(
    url: String?,
    reloadToken: Int?,
    modifier: Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    onState: (String) -> Unit,
) {
    val context = LocalContext.current
    if (url.isNullOrBlank()) {
        Image(
            painter = painterResource(id = R.drawable.film_cover_placeholder),
            contentDescription = null,
            modifier = modifier,
            contentScale = contentScale,
        )
        return
    }
    // The reload token is part of the cache key, so a new token bypasses cached images.
    val cacheKey = remember(url, reloadToken) { "intro-hero|$url#r${reloadToken ?: 0}" }
    // The request is remembered on the same inputs, so recomposition reuses it. Crossfade is off,
    // so a swapped image appears at once. URL "a.jpg" with token 3 gives key
    // "intro-hero|a.jpg#r3". Tokens null and 0 both give "#r0" and share cache entries.
    val request =
        remember(reloadToken, url) {
            ImageRequest.Builder(context)
                .data(url)
                .crossfade(false)
                .memoryCacheKey(cacheKey)
                .diskCacheKey(cacheKey)
                .build()
        }
    // onError passes back the failing URL, not the error. Success and loading are not reported.
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        onError = { onState(url) },
        contentScale = contentScale,
    )
}

/**
 * Draws one dot per page. A pageCount of 0 leaves an empty row, and a currentPage outside 0 until
 * pageCount highlights no dot.
 */
@Composable
fun heroCoverPageIndicator(
    pageCount: Int,
    currentPage: Int,
    onPageClick: (Int) -> Unit,
    dotColor: Color,
    modifier: Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(pageCount) { index ->
            val selected = index == currentPage
            // Padding comes before size, so each dot occupies 14 dp of width while only its 7 dp
            // circle is tappable. The selected dot is 95% opaque and the others 38%.
            Box(
                modifier =
                    Modifier
                        .padding(horizontal = 3.5.dp)
                        .size(7.dp)
                        .background(
                            color =
                                dotColor.copy(
                                    alpha = if (selected) 0.95f else 0.38f,
                                ),
                            shape = CircleShape,
                        )
                        .clickable { onPageClick(index) },
            )
        }
    }
}

@Composable
fun heroUseCoverCapsule(
    canAutoApplyCover: Boolean,
    isApplyingCover: Boolean,
    hasLocalCover: Boolean,
    localPreviewUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Draws nothing unless auto-apply is allowed, a local cover exists and a preview URL is
    // present.
    if (!canAutoApplyCover || !hasLocalCover || localPreviewUrl == null) return
    // While the cover is being applied the capsule gets no icon; otherwise it shows a check mark.
    IntroHeroCoverApplyCapsule(
        onClick = onClick,
        modifier = modifier,
        icon =
            if (isApplyingCover) {
                null
            } else {
                { Icon(imageVector = Icons.Rounded.Check, contentDescription = null) }
            },
    )
}
