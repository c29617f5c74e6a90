package unnamed

/**
 * Every URL field may be null on its own; targetPx and renderMode are always set.
 */
data class DetailAsset(
    val displayUrl: String?,
    val rawResolvedUrl: String?,
    val effectiveDisplayUrl: String?,
    val resolvedUrl: String?,
    val handoffSessionUrl: String?,
    val cloudPreviewUrl: String?,
    val fallbackDisplayUrl: String?,
    val deferPreviewForHandoff: Boolean,
    val bakedDetailFileAvailable: Boolean,
    val waitingForBakedDetail: Boolean,
    val usesTiffCloudPreview: Boolean,
    val targetPx: Int,
    val renderMode: RotationMode,
) {
    /** The url the page shows, under the name the bind handler reads. */
    val url: String? get() = displayUrl
}
