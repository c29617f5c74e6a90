package unnamed

/** Whether a bind may bake a rotated copy of its photo, and for which display size. */
enum class BakeMode {
    AUTO,
    DETAIL,
    NONE,
}
