package unnamed

import androidx.compose.ui.graphics.Color

/** The colour of the light cells of a DX code bar. */
class BarColors(val barColor: Color)
