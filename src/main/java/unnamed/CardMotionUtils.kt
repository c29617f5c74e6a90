package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderColors
import androidx.compose.material3.Surface
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The caller's modifier is applied first, so any size or padding it sets limits the width that
 * fillMaxWidth then fills.
 */
@Composable
fun ContactSheetCropAdjustBar(
    value: Float,
    onChange: (Float) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier
) {
    val scheme = MaterialTheme.colorScheme
    // remember keeps one interaction source across recompositions, so press and drag state is not
    // lost each time value changes.
    val interactionSource = remember { MutableInteractionSource() }
    // Black thumb and active track; inactive and disabled parts are faded onSurface
    val colors = SliderDefaults.colors(
        thumbColor = Color.Black,
        activeTrackColor = Color.Black,
        activeTickColor = Color.Black,
        inactiveTrackColor = scheme.onSurface.copy(alpha = 0.12f),
        inactiveTickColor = scheme.onSurface.copy(alpha = 0.24f),
        disabledThumbColor = scheme.onSurface.copy(alpha = 0.38f),
        disabledActiveTrackColor = scheme.onSurface.copy(alpha = 0.38f),
        disabledInactiveTrackColor = scheme.onSurface.copy(alpha = 0.12f)
    )
    // At 0.94 alpha the content behind the bar still shows through faintly.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = scheme.surface.copy(alpha = 0.94f),
        tonalElevation = 2.dp,
        shadowElevation = 8.dp
    ) {
        // The bar keeps no copy of value; the caller must pass each new onChange result back as
        // value for the display to update.
        CropAdjustBarContent(scheme, value, onChange, colors, interactionSource, onClose)
    }
}

@Composable
private fun CropAdjustBarContent(
    scheme: ColorScheme,
    value: Float,
    onChange: (Float) -> Unit,
    colors: SliderColors,
    interactionSource: MutableInteractionSource,
    onClose: () -> Unit
) {
    val displayModifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 14.dp, vertical = 10.dp)
    Column(modifier = displayModifier) {
        // SpaceBetween keeps the label at the start and the close button at the far end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            CropAdjustBarLabelRow(value, scheme)
            IconButton(onClick = onClose) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Close adjust",
                    tint = scheme.onSurfaceVariant
                )
            }
        }
        // The slider sits below the label row and reuses the remembered interaction source.
        CropAdjustBarSlider(value, onChange, colors, interactionSource)
    }
}
