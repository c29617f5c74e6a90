package unnamed

import androidx.compose.ui.unit.dp

/** Fixed sizes of the contact sheet screen. */
object ContactSheetDimens {
    /** The top bar's height before it is measured. */
    val TopBarHeight = 64.dp

    /** Room kept free under the sheet while the scale bar shows. */
    val AdjustBarSpace = 132.dp
}
