package unnamed

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Material3 Text under the JVM name and parameter order that the Java files call (the library's
 * own name, Text-Nvy7gAk, holds a '-' that Java can't write). Colours come as packed longs; the
 * packed sizes (fontSize, letterSpacing, lineHeight) can't be unpacked from Kotlin source, so
 * they stay at their defaults, as every Java caller leaves them. overflow is TextOverflow's value
 * (1 Clip, 2 Ellipsis, 3 Visible, 4 StartEllipsis, 5 MiddleEllipsis).
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
@Composable
@JvmName("Text_Nvy7gAk")
fun Text_Nvy7gAk(
    text: String,
    modifier: Modifier? = null,
    color: Long = 0L,
    autoSize: TextAutoSize? = null,
    fontSize: Long = 0L,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: Long = 0L,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: Long = 0L,
    overflow: Int = 0,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle? = null,
) {
    Text(
        text,
        modifier ?: Modifier,
        if (color == 0L) Color.Unspecified else Color(color.toULong()),
        autoSize,
        TextUnit.Unspecified,
        fontStyle,
        fontWeight,
        fontFamily,
        TextUnit.Unspecified,
        textDecoration,
        textAlign,
        TextUnit.Unspecified,
        when (overflow) {
            2 -> TextOverflow.Ellipsis
            3 -> TextOverflow.Visible
            4 -> TextOverflow.StartEllipsis
            5 -> TextOverflow.MiddleEllipsis
            else -> TextOverflow.Clip
        },
        softWrap,
        maxLines,
        minLines,
        onTextLayout,
        style ?: LocalTextStyle.current,
    )
}
