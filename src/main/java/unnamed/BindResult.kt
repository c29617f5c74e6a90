package unnamed

import android.graphics.drawable.Drawable

/** What one image bind showed, reported to its listener. */
data class BindResult(
    val cacheKey: String?,
    val photoId: String,
    val renderMode: RotationMode,
    val url: String?,
    val rawSourceUrl: String?,
    val openDisplayUrl: String?,
    val waitingForBakedPair: Boolean,
    val fromMemory: Boolean,
    val phase: LoadSource,
    val drawable: Drawable?,
    val detailAsset: DetailAsset?,
    val gridAsset: GridAsset?,
) {
    /** The same result under the names the detail pager's bind handler reads. */
    val openUrl: String? get() = openDisplayUrl
    val status: LoadSource get() = phase
    val asset: DetailAsset? get() = detailAsset
    val imageInfo: DetailAsset? get() = detailAsset
}
