package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Parts of the film roll intro hero: its headline style, title splitting and the parameter strip. */
object IntroHeroComponents {
    val headlineTextStyle = TextStyle(fontSize = 28.sp, lineHeight = 34.sp, fontWeight = FontWeight.Bold)

    /**
     * Splits a title too wide for one line into two: after [brand] when the title starts with it,
     * otherwise at the space nearest the middle. Null when neither split exists.
     */
    fun splitTitle(title: String, brand: String?): Pair<String, String>? {
        val trimmed = title.trim()
        if (!brand.isNullOrBlank() && trimmed.startsWith(brand) && trimmed.length > brand.length) {
            return brand to trimmed.substring(brand.length).trim()
        }
        val spaces = trimmed.indices.filter { trimmed[it] == ' ' }
        val cut = spaces.minByOrNull { kotlin.math.abs(it - trimmed.length / 2) } ?: return null
        return trimmed.substring(0, cut) to trimmed.substring(cut + 1)
    }

    /** The film's parameters side by side, each a small title over its value, in [color]. */
    @Composable
    @JvmStatic
    @JvmName("introHeroParameterStrip")
    fun introHeroParameterStrip(color: Color, items: List<IntroParameterItem>) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            for (item in items) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(item.title, color = color.copy(alpha = 0.7f), fontSize = 11.sp)
                    Text(item.value, color = color, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
