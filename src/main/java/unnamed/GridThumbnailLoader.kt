/*
 * Holds the arguments for one grid thumbnail and, when load runs, passes them with the request's
 * key to ThumbnailBaker.bake.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable

class GridThumbnailLoader(
    private val context: Context,
    private val request: ThumbnailRequest,
    private val slotPx: Int,
    private val assetId: String,
    private val placeholder: Drawable
) {
    suspend fun load() = ThumbnailBaker.bake(context, request.key, slotPx, assetId, placeholder)
}
