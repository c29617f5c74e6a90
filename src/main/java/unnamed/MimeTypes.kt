package unnamed

/** MIME types the import accepts, and those that name a TIFF. */
object MimeTypes {
    val imageTypes = setOf("image/tiff", "image/tif", "image/x-tiff", "application/tiff", "application/x-tiff")

    val supported = setOf(
        "image/jpeg", "image/jpg", "image/pjpeg", "image/png", "image/webp", "image/heic", "image/heif",
        "image/avif", "image/bmp", "image/x-ms-bmp", "image/gif",
    ) + imageTypes
}
