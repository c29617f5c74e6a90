/*
 * Composable content that shows a centered headline and breaks it onto two lines only when it does
 * not fit. It measures the title as one unwrapped line and compares that width with the box's
 * maximum width. If the title is too wide, it asks IntroHeroComponents.splitTitle for a two-part
 * split. The chosen text is remembered and is recomputed only when the title, the fallback brand,
 * the width or the measurer changes.
 */
package unnamed

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints

class IntroHeroTitleContent(
    private val title: String,
    private val brand: String?,
    private val fallbackText: String,
    private val fontSize: Long,
) {
    @Suppress("Composable")
    @Composable
    fun BoxWithConstraintsScope.invoke() {
        // fallbackText is passed to splitTitle only when brand is null; otherwise null is passed.
        val fallbackBrand = if (brand == null) { fallbackText } else { null }
        val headlineTextStyle = IntroHeroComponents.headlineTextStyle
        val maxWidth = constraints.maxWidth
        val textMeasurer = rememberTextMeasurer()
        val displayTitle = remember(title, fallbackBrand, maxWidth, textMeasurer) {
            // A width of zero or less leaves nothing to fit against, so the title is kept whole.
            if (maxWidth <= 0) {
                title
            } else if (textMeasurer.measure(
                    text = AnnotatedString(title),
                    style = headlineTextStyle,
                    softWrap = false,
                    maxLines = 1,
                    constraints = Constraints(maxWidth = Int.MAX_VALUE),
                ).size.width > maxWidth
            ) {
                // Example: a title that measures 420 px in a 360 px box is split. If splitTitle
                // returns null, the whole title is kept and Text's own soft wrapping applies.
                val parts = IntroHeroComponents.splitTitle(title, fallbackBrand)
                if (parts != null) {
                    parts.first + "\n" + parts.second
                } else {
                    title
                }
            } else {
                title
            }
        }

        Text(
            textAlign = TextAlign.Center,
            text = displayTitle,
            color = Color(fontSize.toULong()),
            modifier = Modifier.fillMaxWidth(),
            style = headlineTextStyle,
        )
    }
}
