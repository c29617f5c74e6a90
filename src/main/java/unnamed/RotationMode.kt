package unnamed

/** Whether a shown image is the raw file rotated by the view, or a copy with the rotation baked in. */
enum class RotationMode {
    RAW_WITH_VIEW_ROTATION,
    BAKED_ROTATION_ZERO,
}
