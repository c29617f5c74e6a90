package unnamed

/** Image container formats recognised by signature, extension or MIME type. */
enum class ImageFormat {
    JPEG,
    PNG,
    TIFF,
    BIG_TIFF,
    BMP,
    WEBP,
    HEIF,
    AVIF,
    GIF,
}
