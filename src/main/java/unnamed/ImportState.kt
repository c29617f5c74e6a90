package unnamed

/** The stages of a photo import from a netdisk. */
enum class ImportPhase {
    PREPARING,
    DEDUPLICATING,
    DOWNLOADING,
    COMPLETED,
}

/**
 * Progress of the running photo import: [total] files to fetch, of which [downloaded] have arrived,
 * [completed] are stored and [errors] failed; [duplicated] were already in the roll. [source] names
 * the netdisk ("webdav", ...).
 */
data class ImportState(
    val isActive: Boolean = false,
    val phase: ImportPhase = ImportPhase.PREPARING,
    val total: Int = 0,
    val downloaded: Int = 0,
    val completed: Int = 0,
    val errors: Int = 0,
    val duplicated: Int = 0,
    val source: String = "",
)
