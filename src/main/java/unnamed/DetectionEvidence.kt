package unnamed

/** What decided a detected image format: the file's signature bytes, its MIME type, its extension, or nothing. */
enum class DetectionEvidence {
    MAGIC,
    MIME,
    EXTENSION,
    NONE,
}
