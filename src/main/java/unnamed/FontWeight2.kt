package unnamed

/**
 * Text weights of the native views. TextTypefaceHelper picks the face of ASCII runs by ordinal,
 * so the order is fixed.
 */
enum class FontWeight2(val weight: Int, val italic: Boolean) {
    Regular(400, false),
    Medium(500, false),
    Semibold(600, false),
    Light(300, false),
    Italic(400, true),
    Bold(700, false),
}
