/*
 * Converts a catalog paging cursor into a lens cursor; null passes through.
 */
package unnamed

object LensCursorParser {
    fun parse(cursor: String?): LensModelsLocalCursor? =
        CatalogPaging.parse(cursor)?.let { LensModelsLocalCursor(it.snapshotAtMs, it.offset) }
}
