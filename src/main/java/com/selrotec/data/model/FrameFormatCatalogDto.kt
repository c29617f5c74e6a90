/*
 * Flattens the several possible shapes of frame size details into one category-keyed map,
 * preferring map fields over list fields.
 */
package com.selrotec.data.model

/** 展平 [FrameFormatOptionsCatalogDto] 中分词段规格的多形状。 */
fun FrameFormatOptionsCatalogDto.effectiveSizeDetailsMap(): Map<String, List<FrameSizeDetailDto>> {
    val preferred =
        listOf(
            sizeDetails,
            sizeDetailsSnake,
            sizeDetailsByCategory,
            sizeDetailsByCategorySnake,
            frameSizeDetails,
            frameSizeDetailsSnake,
        )
    // The first non-empty map in the order above wins, and later maps are ignored even if they
    // hold data.
    for (m in preferred) {
        if (!m.isNullOrEmpty()) return m
    }
    for (opt in listOf(sizeDetailsList, sizeDetailsListSnake)) {
        // A flat list has no categories, so it is returned under the single key "__GLOBAL__".
        if (!opt.isNullOrEmpty()) return mapOf("__GLOBAL__" to opt)
    }
    return emptyMap()
}
