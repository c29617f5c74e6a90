package unnamed

/** Why [PhotoSaver.importPhoto] copied nothing. */
enum class CopyOutcome {
    NOT_NEEDED,
    UNREADABLE,
    NO_SPACE,
    FAILED,
}
