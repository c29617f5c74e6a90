package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The image last shown for a photo when leaving the detail screen, so the grid cell can show it
 * at once on return; [lastKey] is the photo it belongs to.
 */
object PhotoCache {
    @Volatile
    var lastKey: String? = null
    val entries = ConcurrentHashMap<String, ReturnGridAsset>()
}
