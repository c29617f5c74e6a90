package unnamed

/** Colours of the format and size chips: the plain chip and its outline, the chosen chip and its accent. */
class ChipColors(
    val background: Int,
    val border: Int,
    val selectedBackground: Int,
    val selectedAccent: Int,
)
