/*
 * Shows a brand logo from a URL inside a box no larger than maxWidth by maxHeight, and sizes that
 * box to the image's aspect ratio once a ratio is known. The URL is trimmed and passed through
 * UrlResolver, and the trimmed text is used if the resolver returns null. A ratio state,
 * remembered per resolved URL, starts null and is handed both to BrandLogoRatioLoader, run in a
 * LaunchedEffect, and to BrandLogoRatioListener on the Coil request. Reading that state here means
 * any change to it recomposes the logo with new bounds. The placeholder and the error image are
 * both transparent.
 */
package unnamed

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp

import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size

import kotlinx.coroutines.CoroutineScope

@Composable
fun FilmBrandSectionHeaderLogo(
    logoUrl: String,
    maxHeight: Dp,
    maxWidth: Dp,
    modifier: Modifier = Modifier
) {
    val trimmed = logoUrl.trim()
    // A blank URL draws nothing and takes no space.
    if (trimmed.isEmpty()) return
    val context = LocalContext.current
    val resolvedUrl = remember(trimmed) {
        UrlResolver.resolveUrlWithProcess(trimmed, null) ?: trimmed
    }
    // Request twice the dp bounds as pixel size
    val requestSize = remember(maxHeight, maxWidth) {
        // coerceAtLeast(1) keeps each side at least one pixel when a bound is zero; for example,
        // 120 dp wide by 40 dp high gives Size(240, 80).
        Size((maxWidth.value * 2f).toInt().coerceAtLeast(1), (2f * maxHeight.value).toInt().coerceAtLeast(1))
    }
    val ratioState = remember(resolvedUrl) { mutableStateOf<Float?>(null) }
    val ratio = ratioState.value
    val resolvedSize = run {
        // A null, zero, negative, NaN or infinite ratio falls back to a maxHeight square.
        val safeRatio = ratio?.takeIf { it > 0f && it.isFinite() }
        if (safeRatio == null) {
            Pair(maxHeight, maxHeight)
        } else {
            // The box is the largest one with this ratio that fits both bounds: with maxHeight 40,
            // maxWidth 120 and ratio 4, widthByHeight is 160 and heightByWidth is 30, so the box
            // is 120 by 30.
            val widthByHeight = maxHeight * safeRatio
            val heightByWidth = maxWidth / safeRatio
            val resolvedWidth = minOf(widthByHeight, maxWidth)
            val resolvedHeight = minOf(maxHeight, heightByWidth)
            Pair(resolvedWidth, resolvedHeight)
        }
    }
    // The memory and disk caches share this key, so there is one entry per resolved URL whatever
    // size is requested.
    val listenerId = remember(resolvedUrl) { "brand_logo|$resolvedUrl" }
    val ratioLoader = remember(context, resolvedUrl, listenerId, requestSize, ratioState) {
        BrandLogoRatioLoader(context, resolvedUrl, listenerId, requestSize, ratioState, null)
    }
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(resolvedUrl, listenerId, block = ratioLoader as suspend CoroutineScope.() -> Unit)
    val resolvedWidth = resolvedSize.first
    val resolvedHeight = resolvedSize.second
    val logoModifier = modifier
        .width(resolvedWidth)
        .height(resolvedHeight)
    val imageRequest = ImageRequest.Builder(context)
        .data(resolvedUrl)
        .memoryCacheKey(listenerId)
        .diskCacheKey(listenerId)
        .size(requestSize)
        .crossfade(false)
        .listener(BrandLogoRatioListener(ratioState))
        .build()
    // Fit scales the whole image into the box without cropping.
    AsyncImage(
        model = imageRequest,
        contentDescription = null,
        modifier = logoModifier,
        placeholder = ColorPainter(Color.Transparent),
        error = ColorPainter(Color.Transparent),
        contentScale = ContentScale.Fit
    )
}
