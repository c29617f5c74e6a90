/*
 * Orders SKU spec keys and builds the cascading spec-selection layers in memory, skipping the
 * scanner-model key. collectSpecKeys fixes the key order: suggested keys first, then the remaining
 * keys with "参数N" keys sorted by number. buildSpecGroups walks that order and builds one layer per
 * key. Each layer's values come only from SKUs that match the selections made for the earlier
 * keys. Building stops after the first key that has no selection. findMatchingSku then picks the
 * first SKU whose spec values exactly equal every selected value.
 */
package unnamed

import com.selrotec.data.model.LabSkuInfoDto

/**
 * 根据选中的规格值在内存中匹配 SKU（规格值精确比较）。
 */
internal fun findMatchingSku(
    skus: List<LabSkuInfoDto>,
    selectedSpecs: Map<String, String>
): LabSkuInfoDto? {
    // With an empty selection, this returns the first SKU that has non-null specValues. Spec keys
    // that are not selected are ignored. Values are compared without trimming.
    return skus.firstOrNull { sku ->
        val specs = sku.specValues ?: return@firstOrNull false
        if (selectedSpecs.isNotEmpty() && selectedSpecs.any { (k, v) -> specs[k] != v }) {
            false
        } else {
            true
        }
    }
}

internal fun sortSpecKeys(skus: List<LabSkuInfoDto>, preferredKeys: List<String>): List<String> {
    val excluded = setOf("扫描仪型号")
    return collectSpecKeys(skus, preferredKeys, excluded)
}

/** 根据 SKU 列表和建议模版生成规格选择层 */
internal fun buildSpecGroups(
    skus: List<LabSkuInfoDto>,
    selectedSpecs: Map<String, String>,
    preferredKeys: List<String>,
    syncTypeValues: Map<String, List<String>>?
): List<LayerData> {
    val excluded = setOf("扫描仪型号")
    val allKeys = collectSpecKeys(skus, preferredKeys, excluded)
    if (allKeys.isEmpty()) return emptyList()

    val groups = mutableListOf<LayerData>()

    for (groupIndex in allKeys.indices) {
        // Layers appear only up to the first gap: a key is shown only when the key before it is
        // selected.
        if (groupIndex > 0 && selectedSpecs[allKeys[groupIndex - 1]] == null) break

        val previousSelections = allKeys.take(groupIndex)
            .mapNotNull { prevKey ->
                selectedSpecs[prevKey]?.let { selected -> prevKey to selected }
            }.toMap()

        var filteredSkus = skus
        if (previousSelections.isNotEmpty()) {
            filteredSkus = skus.filter { sku ->
                val specs = sku.specValues ?: return@filter false
                previousSelections.all { (k, v) -> specs[k] == v }
            }
        }

        val key = allKeys[groupIndex]
        // Values are trimmed, blank values are dropped, and the set removes duplicates.
        val uniqueValues = filteredSkus.mapNotNull { sku ->
            sku.specValues?.get(key)?.trim()
        }.filter { it.isNotEmpty() }.toSet()

        val templateValues = syncTypeValues?.get(key)
        val values = if (!templateValues.isNullOrEmpty()) {
            // 先取交集（模版值 ∩ 本地实际出现的值），交集保持模版的相对顺序；
            // 再把本地多出来的值按自然序补进去
            val intersection = templateValues.filter { it in uniqueValues }
            // For example, template [L, M, S] with local values {S, M, XL} gives intersection [M,
            // S] plus extras [XL], which is [M, S, XL].
            val extraFromLocal = (uniqueValues - intersection.toSet()).sorted()
            intersection + extraFromLocal
        } else {
            uniqueValues.sorted()
        }
        // A key with no values left ends the layers.
        if (values.isEmpty()) break

        groups.add(LayerData(key, values.map { it to it }))

        // The layer for the first unselected key is still added, then building stops.
        if (selectedSpecs[key] == null) break
    }

    return groups
}

/**
 * 合并建议 key 与 SKU 实际 key；非优先键中“参数N”按数字序排在前面，
 * 其余按字符串序。
 */
internal fun collectSpecKeys(
    skus: List<LabSkuInfoDto>,
    preferredKeys: List<String>?,
    excludedKeys: Set<String>
): List<String> {
    val presentKeys = mutableSetOf<String>()
    // Keys are gathered from every SKU into a set, so a key used by many SKUs appears once.
    skus.forEach { sku -> sku.specValues?.keys?.forEach { key -> if (key !in excludedKeys) presentKeys.add(key) } }
    if (preferredKeys.isNullOrEmpty()) return presentKeys.sortedWith(::paramKeySort)
    // Suggested keys that no SKU uses are dropped, and the rest keep their suggested order.
    val usedKeys = preferredKeys.filter { it in presentKeys }
    val remainingKeys = (presentKeys - usedKeys.toSet()).sortedWith(::paramKeySort)
    return usedKeys + remainingKeys
}

internal fun paramKeySort(a: String, b: String): Int {
    // Reads the number after the "参数" prefix. For example, "参数10" gives 10, while "参数A" and "颜色"
    // give null.
    val numberOfA = a.trim()
        .takeIf { it.startsWith("参数") }
        ?.drop(2)
        ?.toIntOrNull()
    val numberOfB = b.trim()
        .takeIf { it.startsWith("参数") }
        ?.drop(2)
        ?.toIntOrNull()
    // For example, ["颜色", "参数10", "参数2"] sorts to 参数2, 参数10, 颜色. Numbered keys come first, in
    // numeric order, and the rest use plain string order.
    return when {
        numberOfA != null && numberOfB != null -> numberOfA.compareTo(numberOfB)
        numberOfA != null -> -1
        numberOfB != null -> 1
        else -> a.compareTo(b)
    }
}

/** The spec-key rules above, as the order screens and the SPU label builder call them. */
object SkuSpecFilter {
    /** The spec keys shown for [skus]: [preferredKeys] first in their order, then the rest sorted. */
    fun visibleParamIds(skus: List<LabSkuInfoDto>, preferredKeys: List<String>?, excludedKeys: Set<String>): List<String> =
        collectSpecKeys(skus, preferredKeys, excludedKeys)

    /** The selectable spec keys of [skus]; the scanner-model key is never one of them. */
    fun sortSpecKeys(skus: List<LabSkuInfoDto>, preferredKeys: List<String>?): List<String> =
        unnamed.sortSpecKeys(skus, preferredKeys.orEmpty())
}
