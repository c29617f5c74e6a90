package unnamed

/**
 * Pages through a catalog snapshot held in memory. A page's next cursor is local: it names the
 * snapshot's time and the next offset, so it is only honoured while that snapshot is current.
 */
object CatalogPaging {
    private const val PREFIX = "local:"

    data class Page<T>(val items: List<T>, val nextCursor: String?, val hasMore: Boolean)

    data class LocalCursor(val snapshotAtMs: Long, val offset: Int)

    fun <T> paginate(snapshot: List<T>, fetchedAtMs: Long, offset: Int, limit: Int): Page<T> {
        val from = offset.coerceIn(0, snapshot.size)
        val to = (from + limit.coerceAtLeast(1)).coerceAtMost(snapshot.size)
        val hasMore = to < snapshot.size
        return Page(snapshot.subList(from, to).toList(), if (hasMore) "$PREFIX$fetchedAtMs:$to" else null, hasMore)
    }

    /** The local cursor that [cursor] spells, or null for a server cursor or none. */
    fun parse(cursor: String?): LocalCursor? {
        val raw = cursor?.trim()?.takeIf { it.startsWith(PREFIX) } ?: return null
        val parts = raw.removePrefix(PREFIX).split(':')
        if (parts.size != 2) return null
        val at = parts[0].toLongOrNull() ?: return null
        val offset = parts[1].toIntOrNull()?.takeIf { it >= 0 } ?: return null
        return LocalCursor(at, offset)
    }
}
