package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The image last shown for a photo when leaving the detail screen, so the grid cell can show it
 * at once on return; [currentKey] is the photo it belongs to.
 */
object PhotoCache {
    @Volatile
    var currentKey: String? = null
    private val assets = ConcurrentHashMap<String, ReturnGridAsset>()

    fun getAssets(): MutableMap<String, ReturnGridAsset> = assets
}
