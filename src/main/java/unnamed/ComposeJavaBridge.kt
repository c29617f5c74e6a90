package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Material pieces for the composable lambdas written in Java: their Kotlin entry points carry
 * mangled names Java cannot call. Java passes the composer and 0 as the last two arguments.
 */
object ComposeJavaBridge {
    /** A text label; [fontSizeSp] 0 keeps the theme's size, [maxLines] 0 means no limit. */
    @JvmStatic
    @Composable
    fun text(text: String, fontSizeSp: Float, fontWeight: FontWeight?, maxLines: Int) {
        Text(
            text = text,
            fontSize = if (fontSizeSp > 0f) fontSizeSp.sp else TextUnit.Unspecified,
            fontWeight = fontWeight,
            maxLines = if (maxLines > 0) maxLines else Int.MAX_VALUE,
        )
    }

    /** A horizontal gap of [widthDp]. */
    @JvmStatic
    @Composable
    fun horizontalSpacer(widthDp: Float) {
        Spacer(modifier = Modifier.width(widthDp.dp))
    }

    /** The default slider track in [colors]. */
    @OptIn(ExperimentalMaterial3Api::class)
    @JvmStatic
    @Composable
    fun sliderTrack(sliderState: SliderState, colors: SliderColors) {
        SliderDefaults.Track(sliderState = sliderState, colors = colors)
    }
}
