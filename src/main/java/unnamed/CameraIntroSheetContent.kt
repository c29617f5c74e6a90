/*
 * Lays out the camera intro sheet inside a BoxWithConstraints. It derives card, sheet and offset
 * sizes from the box size, the screen width and a height fraction, then draws a tone background
 * from the photos list, fades in the intro content and, when hasCampaign is set, pins a promo
 * banner to the bottom. invoke must run in composition with the enclosing BoxWithConstraintsScope.
 * Reading heightFraction, photos and visible there makes it recompose when those states change.
 * The sizes computed here feed both IntroSheetContentLambda and the banner padding, so the two
 * line up in landscape.
 */
package unnamed

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selrotec.R
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.remote.MarketingCampaignConfigDto
import kotlin.ranges.coerceAtLeast

class CameraIntroSheetContent(
    val configuration: Configuration,
    val hasCampaign: Boolean,
    val campaignConfig: MarketingCampaignConfigDto?,
    val defaultHeadline: String,
    val bottomInset: Dp,
    val onCtaClick: () -> Unit,
    val heightFraction: MutableFloatState,
    val photos: MutableState<List<String>>,
    val visible: MutableState<Boolean>,
    val cameraModel: CameraModelDto?,
    val cameraName: String?,
    val samples: List<CameraIntroSample>,
    val pagerState: PagerState,
    val initialPage: Int,
    val pageCount: Int,
    val durationMillis: Long,
    val cameraSubtitle: String?,
    val cameraDescription: String?,
    val cameraTag: String?,
    val cameraFeatures: List<Feature>,
    val cameraCaption: String?,
    val cornerRadius: Float,
    val onPageChanged: (Int) -> Unit,
    val onPageScroll: (Int, Float) -> Unit,
    val onDismiss: () -> Unit,
    val sheetState: State<PickerSheetPhase>,
) {
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // Landscape comes from the box's own constraints rather than the device orientation.
        val landscape = boxWithConstraintsScope.maxWidth > boxWithConstraintsScope.maxHeight
        val iPadMinWidthDp = ScreenMetrics.sheetHorizontalMargin()
        // The fraction is floored at 0.01 because it divides the width below, so zero or a
        // negative value cannot give an infinite or negative card height.
        val heightFraction = this.heightFraction.floatValue.coerceAtLeast(0.01f)
        val edgePadding: Dp = LayoutSizes.edgePadding
        // The width offered to the card is the box width minus the side margin on both sides,
        // floored at 1dp so a very narrow box still passes a positive width.
        val clampedCardWidthDp = LayoutSizes.clampedWidth(
            maxWidth = (boxWithConstraintsScope.maxWidth - iPadMinWidthDp * 2f).coerceAtLeast(1.dp),
            screenHeightDp = boxWithConstraintsScope.maxHeight,
            heightFraction = heightFraction
        )
        // In landscape this width also pushes the banner's start edge past the sheet.
        val sheetWidthDp: Dp = clampedCardWidthDp + edgePadding * 2f
        // In portrait the card spans the screen width minus 64dp, so a 392dp screen gives 328dp.
        // In landscape it reuses the clamped width.
        val iPhoneDetailContentWidth = if (!landscape) {
            (configuration.screenWidthDp.dp - 64.dp).coerceAtLeast(1.dp)
        } else {
            clampedCardWidthDp
        }
        // The fraction acts as a width-to-height ratio, so a 328dp width with a fraction of 0.8
        // gives a height of 410dp.
        val cardHeightDp = iPhoneDetailContentWidth / heightFraction
        val centerOffsetDp = LayoutSizes.centerOffset(
            screenHeightDp = boxWithConstraintsScope.maxHeight,
            targetHeight = cardHeightDp
        )
        IntroToneBackgroundLayers(
            colors = photos.value,
            modifier = Modifier.fillMaxSize()
        )
        val cameraIntroVisible = visible.value
        val enterTransition = fadeIn(
            animationSpec = tween(
                durationMillis = 300,
                delayMillis = 0
            )
        )
        AnimatedVisibility(
            visible = cameraIntroVisible,
            modifier = Modifier.fillMaxSize(),
            enter = enterTransition,
        ) {
            IntroSheetContentLambda(
                cameraModel = cameraModel,
                cameraName = cameraName,
                samples = samples,
                pagerState = pagerState,
                initialPage = initialPage,
                pageCount = pageCount,
                durationMillis = durationMillis,
                cameraSubtitle = cameraSubtitle,
                cameraDescription = cameraDescription,
                cameraTag = cameraTag,
                cameraFeatures = cameraFeatures,
                cameraCaption = cameraCaption,
                cornerRadius = cornerRadius,
                landscape = landscape,
                iPadMinWidthDp = iPadMinWidthDp,
                cardWidthDp = iPhoneDetailContentWidth,
                cardHeightDp = cardHeightDp,
                sheetWidthDp = sheetWidthDp,
                centerOffsetDp = centerOffsetDp,
                onPageChanged = onPageChanged,
                onPageScroll = onPageScroll,
                onDismiss = onDismiss,
                sheetState = sheetState
            )(this)
        }
        // Without a campaignConfig the banner falls back to defaultHeadline, the coupon drawable,
        // the fixed CTA text and isDefault = true.
        if (hasCampaign) {
            // In landscape the start padding skips the margin plus the sheet width and the end
            // padding keeps the margin, so the banner sits to the right of the sheet. In portrait
            // it spans the full width above bottomInset.
            promoBannerRow(
                headline = campaignConfig?.headline ?: defaultHeadline,
                onClick = onCtaClick,
                modifier = with(boxWithConstraintsScope) { Modifier.align(Alignment.BottomCenter) }
                    .padding(
                        start = if (landscape) iPadMinWidthDp + sheetWidthDp else 0.dp,
                        top = 0.dp,
                        end = if (landscape) iPadMinWidthDp else 0.dp,
                        bottom = bottomInset
                    ),
                backgroundResId = if (campaignConfig != null) R.drawable.marketing_campaign_banner else R.drawable.camera_cover_coupon,
                swipeEndOffset = if (landscape) 0.dp else 16.dp,
                ctaText = campaignConfig?.ctaText ?: "成为",
                isDefault = campaignConfig == null
            )
        }
    }
}
