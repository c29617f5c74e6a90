/*
 * Draws a clickable promotional banner. A cropped background image fills a rounded box, the title
 * sits on the left, and a pill-shaped label on the right shows the subtitle plus a pro badge when
 * showBadge is true. titleFontSize is only the default for the title, while subtitleFontSize is
 * always used for the pill text. The theme's background luminance affects only the pill's opacity.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrotec.R

object NonProCameraCoverBanner {
    val cornerRadius = 12.dp
    val bannerHeight = 40.dp
    val largeHeight = 60.dp
    val titleFontSize = 13.sp
    val subtitleFontSize = 13.sp

    @Composable
    fun promoBannerRow(
        title: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        imageRes: Int,
        maxLines: Int = 2,
        fontSize: TextUnit = titleFontSize,
        horizontalPadding: Dp = 16.dp,
        subtitle: String,
        showBadge: Boolean
    ) {
        // Luminance below 0.5 counts as a dark theme. For example, a near-black background gives
        // an opaque white pill, and a white background gives a slightly translucent one.
        val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
        // The outer padding is applied before heightIn, clip and clickable, so the rounded clip
        // and the click area cover only the inset region with a minimum height of 40dp, and
        // touches in the padding do nothing.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .padding(start = horizontalPadding, end = horizontalPadding, top = 4.dp, bottom = 8.dp)
                .heightIn(min = bannerHeight)
                .clip(RoundedCornerShape(cornerRadius))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.TopStart
        ) {
            // matchParentSize sizes the image to the box after the row has been measured, so the
            // text sets the banner height and the cropped image follows it.
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .clip(RoundedCornerShape(cornerRadius)),
                contentScale = ContentScale.Crop
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = bannerHeight)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) gives the title all the width the pill leaves free, so long titles
                // wrap up to maxLines instead of pushing the pill out of the row.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 12.dp),
                    text = title,
                    color = Color.White,
                    fontSize = fontSize,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 18.sp,
                    maxLines = maxLines
                )
                // RoundedCornerShape(50) is a percentage of the shape's size, which makes both
                // ends of the pill fully round.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(if(isDark) Color.White else Color.White.copy(alpha = 0.92156863f))
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = subtitle,
                        color = Color(0xFF1C1C1E),
                        fontSize = subtitleFontSize,
                        fontWeight = FontWeight.Medium
                    )
                    // When showBadge is false the pill holds only the subtitle text, and the
                    // badge's 4dp start padding is not added.
                    if (showBadge) {
                        Image(
                            painter = painterResource(id = R.drawable.pro_badge),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .height(16.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
        }
    }
}
