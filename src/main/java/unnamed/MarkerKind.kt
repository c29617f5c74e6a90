package unnamed

/** Where a high-resolution file came from, written as "source" into its ".hi-res" marker. */
enum class MarkerKind(val source: String) {
    LEGACY("legacy"),
    APAAS("apaas"),
}
