package unnamed

/** What the contact sheet screen is exporting: nothing, a share, or a save to the album. */
enum class ExportState {
    Idle,
    Sharing,
    Saving,
}
