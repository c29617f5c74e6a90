package unnamed

import androidx.compose.ui.unit.dp

/** Spacing around the contact sheet preview. */
object CellSpacing {
    /** Gap on each side of the previewed sheet. */
    val spacing = 0.dp

    /** Horizontal padding of the preview in dp, on each side. */
    const val horizontalPadding = 0f
}
