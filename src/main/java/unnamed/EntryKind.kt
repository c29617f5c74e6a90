package unnamed

/** The kind of a diagnostics log [Entry]. */
enum class EntryKind
