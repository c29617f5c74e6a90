package unnamed

import com.selrotec.data.model.FrameFormatOptionsCatalogDto
import com.selrotec.data.model.FrameSizeDetailDto
import com.selrotec.data.model.effectiveSizeDetailsMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The frame-format catalog as lookup tables: each size's grid (width, height) and strip layout
 * (slots per row, column gap, tail crop), by size id and by category and size name, and the size
 * ids by category. Categories are format names, their size-master categories, or "__GLOBAL__".
 */
class FrameCatalogRuntime {
    val sizeGridById = ConcurrentHashMap<String, Pair<Double, Double>>()
    val sizeGridsByFormat = ConcurrentHashMap<String, Map<String, Pair<Double, Double>>>()
    val layoutById = ConcurrentHashMap<String, Triple<Int, Double, Double>>()
    val layoutsByFormat = ConcurrentHashMap<String, Map<String, Triple<Int, Double, Double>>>()
    val sizeIdsByFormat = ConcurrentHashMap<String, Map<String, String>>()
    private val categoryByFormat = ConcurrentHashMap<String, String>()

    fun reset() {
        sizeGridById.clear()
        sizeGridsByFormat.clear()
        layoutById.clear()
        layoutsByFormat.clear()
        sizeIdsByFormat.clear()
        categoryByFormat.clear()
    }

    /** Adds a whole catalog; entries already known and missing from it stay. */
    fun update(catalog: FrameFormatOptionsCatalogDto) = ingest(catalog)

    /** Adds one catalog slice, replacing the entries it names. */
    fun ingest(catalog: FrameFormatOptionsCatalogDto) {
        catalog.formats.forEach { row ->
            val category = row.sizeMasterCategory?.trim().orEmpty()
            if (category.isEmpty()) return@forEach
            row.name.trim().takeIf { it.isNotEmpty() }?.let { categoryByFormat[it] = category }
            row.id.trim().takeIf { it.isNotEmpty() }?.let { categoryByFormat[it] = category }
        }
        catalog.effectiveSizeDetailsMap().forEach { (rawCategory, details) ->
            val category = rawCategory.trim()
            val grids = LinkedHashMap(sizeGridsByFormat[category].orEmpty())
            val layouts = LinkedHashMap(layoutsByFormat[category].orEmpty())
            val ids = LinkedHashMap(sizeIdsByFormat[category].orEmpty())
            details.sortedBy { it.sortOrder ?: Int.MAX_VALUE }.forEach { detail ->
                val name = detail.name.trim()
                val id = detail.id?.trim()?.takeIf { it.isNotEmpty() }
                gridOf(detail)?.let { grid ->
                    if (name.isNotEmpty()) grids[name] = grid
                    if (id != null) sizeGridById[id] = grid
                }
                layoutOf(detail)?.let { layout ->
                    if (name.isNotEmpty()) layouts[name] = layout
                    if (id != null) layoutById[id] = layout
                }
                if (id != null && name.isNotEmpty()) ids[name] = id
            }
            sizeGridsByFormat[category] = grids
            layoutsByFormat[category] = layouts
            sizeIdsByFormat[category] = ids
        }
    }

    /** The format itself, then its size-master category when it has one. */
    fun formatChain(format: String): List<String> {
        val f = format.trim()
        return listOfNotNull(f, categoryByFormat[f]).distinct()
    }

    /** The size-master category of a format name; a format without one is its own category. */
    fun sizeMasterCategoryFor(format: String?): String {
        val f = format?.trim().orEmpty()
        return categoryByFormat[f] ?: f
    }

    /** The sizes the format can be cut into, or null while the catalog knows none. */
    fun resolveFilmFrameCuts(format: String): List<String>? =
        formatChain(format).firstNotNullOfOrNull { fmt -> sizeGridsByFormat[fmt]?.keys?.toList()?.takeIf { it.isNotEmpty() } }

    companion object {
        private fun gridOf(detail: FrameSizeDetailDto): Pair<Double, Double>? {
            val w = detail.gridWidth ?: return null
            val h = detail.gridHeight ?: return null
            return if (w > 0 && h > 0) w to h else null
        }

        private fun layoutOf(detail: FrameSizeDetailDto): Triple<Int, Double, Double>? {
            val slots = detail.slotsPerRow ?: return null
            if (slots <= 0) return null
            return Triple(slots, detail.columnGap ?: 0.0, detail.stripTailCropPx ?: 0.0)
        }

        private fun normalize(size: String): String = size.trim().lowercase().replace(" ", "").replace("×", "x")

        /** The entry named [frameSize]: exact first, then ignoring case, spaces and "×" vs "x". */
        fun <V> findByFrameSize(catalog: Map<String, V>, frameSize: String): Pair<String, V>? {
            catalog[frameSize]?.let { return frameSize to it }
            val wanted = normalize(frameSize)
            return catalog.entries.firstOrNull { normalize(it.key) == wanted }?.let { it.key to it.value }
        }

        /**
         * The master size that [frameSize] names under the first format of [formatChain] that lists
         * it. A blank size picks the format's only master size; with several there is no answer.
         */
        fun findMasterSizeKey(
            format: String,
            frameSize: String?,
            masterSizesByFormat: Map<String, List<String>>,
            formatChain: List<String>,
        ): String? {
            val chain = (formatChain + format).distinct()
            val size = frameSize?.trim().orEmpty()
            for (fmt in chain) {
                val sizes = masterSizesByFormat[fmt] ?: continue
                if (size.isEmpty()) {
                    if (sizes.size == 1) return sizes.first()
                    continue
                }
                sizes.firstOrNull { it == size }?.let { return it }
                val wanted = normalize(size)
                sizes.firstOrNull { normalize(it) == wanted }?.let { return it }
            }
            return null
        }
    }
}
