package unnamed

/** What changed when a roll's grid got a new photo list, from nothing to its structure. */
enum class SubmitResult {
    UNCHANGED,
    METADATA_ONLY,
    URL_ONLY_CLOUD,
    URL_ONLY_SESSION,
    STRUCTURAL,
}
