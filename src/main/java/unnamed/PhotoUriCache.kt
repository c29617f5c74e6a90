package unnamed

import java.util.concurrent.ConcurrentHashMap

/** Display URIs already resolved for photos in this session, by photo id. */
object PhotoUriCache {
    @JvmField
    val cache = ConcurrentHashMap<String, String>()
}
