/*
 * Bundles every input for one image bind into an immutable value: the photo id, size tier and
 * target dimensions, optional candidate URLs for thumbnail, detail, original and grid sources, and
 * flags that control placeholders, rotation, baking and network use.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import coil.size.Scale
import com.selrotec.data.model.Photo

/**
 * Most fields have defaults, so callers set only what they need. isUrlFailed defaults to treating
 * no URL as failed, and scale defaults to Scale.FILL.
 */
data class BindIntent(
    val photoId: String,
    val tier: ImageSize3,
    val width: Int,
    val height: Int,
    val rawData: String? = null,
    val photo: Photo? = null,
    val cloudThumbUrl: String? = null,
    val cloudDetailUrl: String? = null,
    val sessionGridDisplayUrl: String? = null,
    val returnAsset: ReturnGridAsset? = null,
    val isUrlFailed: (String) -> Boolean = { false },
    val scale: Scale = Scale.FILL,
    val seedBitmap: Bitmap? = null,
    val placeholder: android.graphics.drawable.Drawable? = null,
    val ossProcess: String? = null,
    val rotation: Int = 0,
    val imageVersion: Int? = null,
    val keepCurrentDrawable: Boolean = false,
    val clearOnMiss: Boolean = true,
    val applyViewRotation: Boolean = true,
    val autoBake: BakeMode = BakeMode.AUTO,
    val bakeNowOnWaitingDetail: Boolean = false,
    val cloudOriginalUrl: String? = null,
    val detailHighUrl: String? = null,
    val handoffFirstFrameReady: Boolean = false,
    val allowBakedDetail: Boolean = true,
    val allowNetworkSources: Boolean = true,
    val viewportWidthPx: Int? = null,
    val slotGenerationCandidate: GenerationCandidate? = null,
    val paintOntoImageView: Boolean = true
)
