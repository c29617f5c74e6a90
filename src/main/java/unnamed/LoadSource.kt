package unnamed

/** Phase of an image bind reported to its listener. */
enum class LoadSource {
    SEEDED,
    MEMORY,
    WAITING_BAKE,
    EMPTY,
    PLACEHOLDER,
    BROKEN,
    BAKED,
    LOADED,
}
