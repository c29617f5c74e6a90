package unnamed

/** What the action button of a roll card does. */
enum class ButtonAction { OrderDetail, Login, GoToLabs, FillSecret, ViewOrder }

/**
 * The buttons of a roll card: the [action] of the scan/order button, whether the import and the
 * order buttons show, and whether the action button has a long-press menu.
 */
data class ButtonState(
    val action: ButtonAction,
    val showImport: Boolean,
    val showOrder: Boolean,
    val longPressable: Boolean,
)
