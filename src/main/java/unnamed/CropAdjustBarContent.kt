/*
 * Draws a single-row crop adjustment bar: a dimmer zoom-out icon, a slider over 1.0 to 1.4, a
 * brighter zoom-in icon and a pill button. The slider keeps no state of its own. It shows value
 * and reports each move through onValueChange, so the caller must store the new value and pass it
 * back, or the thumb will not move. The button only forwards clicks to onClick.
 */
package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.selrotec.R

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun CropAdjustBarContent(
    colorScheme: ColorScheme,
    value: Float,
    onValueChange: (Float) -> Unit,
    sliderColors: SliderColors,
    interactionSource: MutableInteractionSource,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The row is at least 40dp high, matching the slider, and its items are spaced 8dp apart.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 40.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Its lower opacity (0.65 against 0.85 on the zoom-in icon) marks the low end of the
            // range. The description reads "less cropping".
            Icon(
                painter = painterResource(id = R.drawable.zoom_out_20px),
                contentDescription = "较少裁边",
                modifier = Modifier.size(20.dp),
                tint = colorScheme.onSurface.copy(alpha = 0.65f)
            )
            // Weight 1 gives the slider all the width left over after the two icons and the
            // button. Thumb and track use the same sliderColors and interactionSource as the
            // slider, so pressing or dragging the slider also changes the thumb's look.
            Slider(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp),
                valueRange = 1.0f..1.4f,
                colors = sliderColors,
                interactionSource = interactionSource,
                thumb = {
                    SliderDefaults.Thumb(
                        interactionSource = interactionSource,
                        colors = sliderColors
                    )
                },
                track = { sliderState ->
                    SliderDefaults.Track(
                        sliderState = sliderState,
                        colors = sliderColors
                    )
                }
            )
            // Marks the high, more-cropping end of the range, where 1.4 sits.
            Icon(
                painter = painterResource(id = R.drawable.zoom_in_20px),
                contentDescription = "更多裁边",
                modifier = Modifier.size(20.dp),
                tint = colorScheme.onSurface.copy(alpha = 0.85f)
            )
            // RoundedCornerShape(50) sets a 50 percent corner radius, which turns the 32dp high
            // button into a pill.
            Button(
                onClick = onClick,
                modifier = Modifier.height(32.dp),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Black,
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp)
            ) {
                // The explicit colour overrides the button's white contentColor, so the label uses
                // TextPrimary. maxLines 1 stops it wrapping.
                Text(
                    text = "最佳裁边",
                    maxLines = 1,
                    color = TextPrimary,
                )
            }
        }
    }
}

/** The text colour of the dark editing bars. */
private val TextPrimary = Color(ThemeColors.dark.textPrimary)
