package unnamed

/** How a slot thumbnail fills its box: cropped to exactly the box, or fitted inside it. */
enum class SlotFitMode(val key: String) {
    CENTER_CROP("crop"),
    FIT_WITHIN("fit"),
}
