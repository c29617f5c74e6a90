package unnamed

/** Where a batch of picked image URIs came from; its name travels in the gallery result extra. */
enum class MediaCategory {
    GALLERY_OR_DEFAULT,
    PHOTO_PICKER,
    SAF_IMAGE,
    SAF_JPEG,
    SAF_TIFF,
}
