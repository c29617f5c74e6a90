package unnamed

import java.util.concurrent.ConcurrentHashMap

/** The photo titles entered in this session, by photo id, kept in memory only. */
object EmojiLocalStore {
    val memoryCache: MutableMap<String, String> = ConcurrentHashMap()
}
