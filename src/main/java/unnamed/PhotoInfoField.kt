package unnamed

/** The photo field a batch action on selected photos sets. */
enum class PhotoInfoField {
    SHOOTING_DATE,
    SHOOTING_LOCATION,
}
