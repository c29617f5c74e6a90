package com.selrotec.data.repository

import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FrameFormatOptionsCatalogDto
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderItemDto
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilmRepository @Inject constructor(
    private val filmRollDao: FilmRollDao
) {

    /**
     * Kirim pakai URL dari API; jika hanya satu film tanpa indeks gulungan di tautan, pakai slot [0] (sinkron natural order gulungan).
     */
    private suspend fun resolveEffectiveReturnPhotosUrl(
        roll: FilmRollEntity,
        order: OrderDto,
        matchedItem: OrderItemDto?
    ): String? {
        val probableOrderUrl = order.returnPhotosUrl?.trim()?.takeIf { it.isNotEmpty() }
        val item = matchedItem ?: return probableOrderUrl
        val urls = item.returnPhotosUrls?.mapNotNull { u ->
            val t = u.trim()
            if (t.isEmpty()) null else t
        }.orEmpty()
        if (urls.isEmpty()) return probableOrderUrl
        val secrets = item.secretKeys?.mapNotNull { s ->
            val t = s.trim()
            if (t.isEmpty()) null else t
        }.orEmpty()
        // An empty secret is skipped because contains("") is true for every key, which would
        // always pick slot 0.
        val rs = roll.secret?.trim() ?: ""
        if (rs.isNotEmpty() && secrets.isNotEmpty()) {
            // Secret keys are matched by substring, and the hit's position is used as an index
            // into urls; a hit beyond the URL list falls through to the slot lookup.
            val i = secrets.indexOfFirst { it.contains(rs) }
            if (i in urls.indices) return urls[i]
        }
        // Slot gulungan = gulungan SQLite sama order + kategori (urutan terurut DB),
        // sama urutan dengan baris ke-i pada return-photos-url orders/... — bukan indeks global orderRollIndex.
        val droidOrderNo = order.orderNumber ?: roll.orderNumber
        // A blank order number is skipped because contains("") would pull in every roll in the
        // database as a sibling.
        val on = droidOrderNo?.trim() ?: ""
        val df = roll.developmentFilmInfo?.trim() ?: ""
        if (on.isNotEmpty() && df.isNotEmpty()) {
            // Loads every stored roll on each call. The sort order (naturalSortPrefix, then
            // generatedRollId) must match the order of the URLs, or rolls get each other's links.
            val scopedSiblings = filmRollDao.getAllFilmRollsOnce()
                .filter {
                    (it.orderNumber?.trim() ?: "").contains(on) &&
                        (it.developmentFilmInfo?.trim() ?: "") == df
                }
                .sortedWith(
                    compareBy<FilmRollEntity> { it.naturalSortPrefix }
                        .thenBy { it.generatedRollId }
                )
            val idx = scopedSiblings.indexOfFirst { it.id == roll.id }
            // If the roll is not among its siblings, or there are more siblings than URLs, it
            // falls back to the single-URL or order-level link.
            if (idx >= 0 && idx < urls.size) return urls[idx]
        }
        if (urls.size == 1) return urls.first()
        return probableOrderUrl
    }

    /** Tautan return-photos untuk slot ke‑i di returnPhotosUrls milik [matchedItem]. */
    private fun resolveReturnPhotosUrlByIndex(
        order: OrderDto,
        matchedItem: OrderItemDto?,
        rollIndex: Int?
    ): String? {
        val fromItem = matchedItem?.returnPhotosUrls?.mapNotNull { u ->
            val t = u.trim()
            if (t.isEmpty()) null else t
        } ?: emptyList()
        return when {
            rollIndex == null -> null
            rollIndex in fromItem.indices -> fromItem[rollIndex]
            else -> null
        }
    }

    // Hanya dari order-item yang sama dengan return-photos yang dipilih — tanpa fallback secretKeys[0] global.
    private fun resolveRollSecretForMatchedItem(
        roll: FilmRollEntity,
        matchedItem: OrderItemDto?,
        effectiveReturnPhotosUrl: String?
    ): String? {
        val keys = matchedItem?.secretKeys
            ?.mapNotNull { s -> s.trim().takeIf { it.isNotEmpty() } }
            .orEmpty()
        if (keys.isEmpty()) return null
        val rs = roll.secret?.trim() ?: ""
        if (rs.isNotEmpty()) {
            keys.firstOrNull { s -> s.contains(rs) }?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        val urls = matchedItem?.returnPhotosUrls
            ?.mapNotNull { u -> u.trim().takeIf { it.isNotEmpty() } }
            .orEmpty()
        val eu = effectiveReturnPhotosUrl?.trim() ?: ""
        if (eu.isNotEmpty() && urls.isNotEmpty()) {
            // Needs an exact match after trimming. Keys and URLs are paired by position in the
            // same item.
            val i = urls.indexOf(eu)
            if (i in keys.indices) return keys[i]
        }
        if (keys.size == 1) return keys.first()
        return null
    }

    /**
     * Ambil UUID satu gulungan dari DTO order pada indeks urutan per order item (bukan indeks flat seluruh order).
     */
    private fun resolveRollUuidFromOrder(
        order: OrderDto?,
        orderItemId: String?,
        orderRollIndex: Int?
    ): String? {
        val items = order?.items.orEmpty()
        if (items.isEmpty()) return null
        // A blank item id returns null instead of guessing an item, since indexes only make sense
        // inside one item.
        val orderItemScope = orderItemId?.trim().orEmpty()
        if (orderItemScope.isEmpty()) return null
        val scopedItem = items.firstOrNull { it.id == orderItemScope } ?: return null
        val rollUuids = scopedItem.rollUuids
            ?.mapNotNull { uuid -> uuid.trim().takeIf { it.isNotEmpty() } }
            .orEmpty()
        if (rollUuids.isEmpty()) return null
        if (orderRollIndex != null && orderRollIndex in rollUuids.indices) {
            return rollUuids[orderRollIndex]
        }
        // Without a usable index, a UUID is returned only when the item has exactly one.
        return rollUuids.singleOrNull()
    }

    /** Ukuran efektif per format row (public name).
     *  Format dengan sizeMasterCategory juga dapat ukuran dari master kategori itu. */
    private fun FrameFormatOptionsCatalogDto.resolveSizesByDisplayFormat(): Map<String, List<String>> {
        fun cleanKey(value: String): String {
            return value.trim().removePrefix("FORMAT:").trim()
        }

        fun cleanSizes(values: List<String>): List<String> {
            val seen = linkedSetOf<String>()
            for (raw in values) {
                val value = raw.trim()
                if (value.isNotEmpty()) seen += value
            }
            return seen.toList()
        }

        fun mergePreservingOrder(first: List<String>, second: List<String>): List<String> {
            // Inputs are already trimmed and deduplicated, so an empty side returns the other list
            // unchanged.
            if (first.isEmpty()) return second
            if (second.isEmpty()) return first
            val seen = linkedSetOf<String>()
            first.forEach { if (it.isNotEmpty()) seen.add(it) }
            second.forEach { if (it.isNotEmpty()) seen.add(it) }
            return seen.toList()
        }

        val sizesByKey = linkedMapOf<String, List<String>>()
        for ((rawKey, values) in this.sizes) {
            val key = cleanKey(rawKey)
            if (key.isEmpty()) continue
            val sizes = cleanSizes(values)
            if (sizes.isEmpty()) continue
            // Keys that differ only by the "FORMAT:" prefix or by whitespace merge into one entry.
            // For example, "FORMAT:X" ["a"] and "X" ["a","b"] give X → ["a","b"].
            sizesByKey[key] = mergePreservingOrder(sizesByKey[key].orEmpty(), sizes)
        }

        val byRowKind = mapOf(
            "FULL" to sizesByKey["FULL"].orEmpty(),
            "MEDIUM" to sizesByKey["MEDIUM"].orEmpty(),
            "LARGE" to sizesByKey["LARGE"].orEmpty(),
            "INSTANT" to sizesByKey["INSTANT"].orEmpty()
        )

        val out = linkedMapOf<String, List<String>>()
        out.putAll(sizesByKey)

        for (row in this.formats) {
            val valueKey = row.name.trim()
            if (valueKey.isEmpty()) continue
            // An unknown or missing category adds nothing, and the row keeps only the sizes it
            // lists itself.
            val kind = row.sizeMasterCategory?.trim()?.uppercase()
            val fromMaster = when (kind) {
                "FULL" -> byRowKind["FULL"].orEmpty()
                "MEDIUM" -> byRowKind["MEDIUM"].orEmpty()
                "LARGE" -> byRowKind["LARGE"].orEmpty()
                "INSTANT" -> byRowKind["INSTANT"].orEmpty()
                else -> emptyList()
            }
            if (fromMaster.isEmpty()) continue
            // The row's own sizes stay first and master sizes are appended without duplicates. For
            // example, own ["b"] plus master ["a","b"] gives ["b","a"].
            out[valueKey] = mergePreservingOrder(out[valueKey].orEmpty(), fromMaster)
        }
        return out
    }

    /** orderUuid, atau id bila orderUuid tidak ada; null bila hasilnya kosong. */
    private fun resolvedOrderUuid(from: OrderDto?): String? =
        from?.let { (it.orderUuid ?: it.id).trim().takeIf { value -> value.isNotEmpty() } }
}
