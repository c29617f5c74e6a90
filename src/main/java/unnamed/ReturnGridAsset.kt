/*
 * Holds a grid item's display URL with an optional bitmap, rotation and render mode.
 */
package unnamed

import android.graphics.Bitmap

data class ReturnGridAsset(
    val displayUrl: String,
    val bitmap: Bitmap?,
    val rotation: Int?,
    val renderMode: RenderMode?,
)
