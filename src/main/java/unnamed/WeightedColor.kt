package unnamed

import androidx.compose.ui.graphics.Color

typealias WeightedColor = ColorSample

/** The opaque colour of this sample; its weight is not part of it. */
fun ColorSample.toColor(): Color = Color(r.toFloat().coerceIn(0f, 1f), g.toFloat().coerceIn(0f, 1f), b.toFloat().coerceIn(0f, 1f))
