package unnamed

/** Encoding of a cloud proxy (preview) image; the transcoder relies on WEBP coming first. */
enum class OutputFormat {
    WEBP,
    JPEG,
}
