package unnamed

/** Frame layout profile of a film: Fuji 135 stock numbers its frames differently. */
enum class FilmProfile {
    DEFAULT,
    FUJI_135,
}
