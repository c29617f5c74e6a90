/*
 * Builds display text for order lines and decides whether a line is an add-on. Process and
 * development-process strings are split on the exact separator " · ". pendingSkuSubtitleLine first
 * strips push/pull segments through stripPushPullFromOrderItemProcess, then appends the scanner
 * model from resolvedScannerModelFromSkuSpecValues and the other spec values.
 * isAddonServiceOrderLine reuses the development-process parser to match filmInfo against named
 * quantity entries. Each function reads only its arguments and receiver, so no call order is
 * required.
 */
@file:JvmName("OrderDtoKt")

package com.selrotec.data.model

import java.util.Locale

/**
 * 从订单开发流程文案中取出以「名称：n份」形式出现的加选名称。
 * 按「 · 」分段，排除收件人 / 收件手机号 / 手机号 / 收货地址 等非加选字段。
 */
fun addonServiceNamesInOrderDevelopmentProcess(developmentProcess: String?): Set<String> {
    val txt = developmentProcess?.trim().orEmpty()
    if (txt.isEmpty()) return emptySet()
    val reserved = setOf("收件人", "收件手机号", "手机号", "收货地址")
    // Only the spaced separator splits, so a bare "·" stays inside one segment.
    val parts = txt.split(" · ").map { it.trim() }
    return parts.mapNotNull { p ->
        if (!p.endsWith("份")) return@mapNotNull null
        // 优先全角冒号，其次半角冒号
        val colonIdx =
            p.indexOf('\uFF1A').takeIf { it > 0 } ?: p.indexOf(':').takeIf { it > 0 } ?: return@mapNotNull null
        val name = p.substring(0, colonIdx).trim()
        if (name.isEmpty() || reserved.contains(name)) return@mapNotNull null
        val qtyPart = p.substring(colonIdx + 1).trim()
        // 数量段须以「份」结尾才算加选行
        if (!qtyPart.endsWith("份")) return@mapNotNull null
        name
    }.toSet()
}

/**
 * 是否为加选/非常规行：
 * - [OrderItemDto.productType] 含 `ADDON_SERVICE` / `ADDON_SERVICE_MULTI`；或
 * - 无 [OrderItemDto.filmModelId]，且 [OrderItemDto.filmInfo] 在订单开发流程文案中以「xxx：n份」形式出现；或
 * - 无 [OrderItemDto.process]、无 [OrderItemDto.filmModelId]，但有 [OrderItemDto.skuId]。
 */
fun OrderItemDto.isAddonServiceOrderLine(orderDevelopmentProcess: String? = null): Boolean {
    val pt = productType?.trim().orEmpty()
    if (pt.contains("ADDON_SERVICE") || pt.contains("ADDON_SERVICE_MULTI")) return true
    val fi = filmInfo?.trim().orEmpty()
    // With a null process string this check is skipped; otherwise the whole text is reparsed on
    // every call.
    if (fi.isNotEmpty() && filmModelId.isNullOrBlank() && orderDevelopmentProcess != null) {
        val addonNames = addonServiceNamesInOrderDevelopmentProcess(orderDevelopmentProcess)
        if (fi in addonNames) return true
    }
    // 无 process、无 filmModelId 但有 skuId 的行也归入加选
    if (process.isNullOrBlank() && filmModelId.isNullOrBlank() && !skuId.isNullOrBlank()) return true
    return false
}

/** 解析冲洗段中的迫冲等级；无法解析时返回 null（该段视为普通段保留） */
private fun parsePushPullLevelFromProcessSegment(segment: String): Int? {
    val p = segment.trim()
    return when {
        // Segments must match exactly after trimming; for example, "减迫冲 3" or "减迫冲2" (no space)
        // return null and are kept as ordinary segments.
        p == "迫冲" -> 1
        p == "不迫冲" -> 0
        p.startsWith("减迫冲 ") -> {
            when (p.removePrefix("减迫冲 ").trim()) {
                "1" -> 1
                "2" -> 2
                "-1" -> -1
                "-2" -> -2
                "否" -> 0
                else -> null
            }
        }
        else -> null
    }
}

/**
 * 按「 · 」拆分 process 并去掉迫冲相关段：
 * 未指定实验室或为 **selrotec_static** 时，去掉所有可解析的迫冲 / 减迫冲段；
 * 其他实验室仅去掉等级为 0 的段。结果为空时返回 null。
 */
fun stripPushPullFromOrderItemProcess(process: String?, labId: String?): String? {
    val txt = process?.trim().orEmpty()
    if (txt.isEmpty()) return null
    // Blank and null lab IDs are treated like selrotec_static, so every parsable push level is
    // removed.
    val isStatic = labId.isNullOrBlank() || labId == "selrotec_static"
    val kept = txt.split(" · ").map { it.trim() }.filter { it.isNotEmpty() }.filter { segment ->
        val lvl = parsePushPullLevelFromProcessSegment(segment)
        when {
            // Unparsable segments are always kept, whatever the lab.
            lvl == null -> true
            // For example, "C41 · 不迫冲 · 迫冲" becomes "C41" for the static lab and "C41 · 迫冲" for
            // any other lab.
            isStatic -> false // selrotec_static：去掉全部迫冲 / 减迫冲段
            else -> lvl != 0 // 其他实验室：仅去掉不迫冲、减迫冲 否
        }
    }
    // If every segment is removed, the empty join becomes null, not "".
    return kept.joinToString(" · ").takeIf { it.isNotEmpty() }
}

/**
 * 某 SKU 行的副标题（**单行**）：process 各段、扫描仪型号及其余规格值，以「, 」连接；全空时为「—」。
 */
fun OrderItemDto.pendingSkuSubtitleLine(labId: String? = null): String {
    val processPart = stripPushPullFromOrderItemProcess(process, labId)?.trim().orEmpty()
    val scannerModel = resolvedScannerModelFromSkuSpecValues().trim()
    val segs = mutableListOf<String>()
    if (processPart.isNotEmpty()) {
        segs.addAll(processPart.split(" · ").map { it.trim() }.filter { it.isNotEmpty() })
    }
    if (scannerModel.isNotEmpty()) {
        // Duplicates are found by substring, so the model is skipped if any process segment
        // already contains it.
        if (segs.none { it.contains(scannerModel) }) segs.add(scannerModel)
    }
    // 扫描仪型号 / 扫描工艺 已由 scannerModel 体现，此处排除；其余规格值按键排序、去重后追加
    val scanKeys = setOf("扫描仪型号", "扫描工艺")
    val spec = skuSpecValues
    if (spec != null) {
        // Values are added in key order, and any value contained in an earlier segment is dropped;
        // a short value such as "1" is lost if some segment contains that digit.
        for ((k, v) in spec.entries.sortedBy { it.key }) {
            val value = v.trim()
            if (value.isEmpty() || k in scanKeys) continue
            if (segs.any { it.contains(value) }) continue
            segs.add(value)
        }
    }
    // The dash stands in when process, scanner model and spec values are all empty.
    if (segs.isEmpty()) return "—"
    return segs.joinToString(", ")
}

/**
 * 加选明细短句：规格键值按键排序，末尾附价格，如 `工作格面数：30 · ¥30.00`；无内容时为「—」。
 */
fun OrderItemDto.receiptAddonDetail(): String {
    val parts = mutableListOf<String>()
    // Values are added untrimmed here, unlike in the other spec summaries.
    skuSpecValues?.toSortedMap()?.forEach { (k, v) ->
        if (v.isNotBlank()) parts.add("$k：$v")
    }
    // The default locale sets the decimal mark; for example, 3000 cents gives "¥30.00" or
    // "¥30,00".
    priceCents?.let { parts.add("¥%.2f".format(Locale.getDefault(), it / 100.0)) }
    return if (parts.isEmpty()) "—" else parts.joinToString(" · ")
}

/** 加选标题：[filmInfo]（卷数大于 1 时附「 ×n」）；无 [filmInfo] 时为「附加服务」 */
fun OrderItemDto.receiptAddonTitle(): String {
    val name = filmInfo?.trim().orEmpty()
    if (name.isEmpty()) return "附加服务"
    // A rollCount of 1 or less shows the bare name.
    return if (rollCount > 1) "$name ×$rollCount" else name
}

/** skuSpecValues 中除 扫描仪型号 / 扫描工艺 外的规格句（按键排序，多个键用 · 分隔） */
fun OrderItemDto.receiptScanSpecSummaryExcludingScanner(): String {
    val spec = skuSpecValues ?: return ""
    if (spec.isEmpty()) return ""
    val scanKeys = setOf("扫描仪型号", "扫描工艺")
    return spec.entries.sortedBy { it.key }.mapNotNull { (k, v) ->
        val value = v.trim()
        if (value.isEmpty() || k in scanKeys) null else "$k：$value"
    }.joinToString(" · ")
}

/**
 * 扫描仪型号（等）：自 [skuSpecValues]；优先 扫描仪型号，其次 扫描工艺。
 */
fun OrderItemDto.resolvedScannerModelFromSkuSpecValues(): String {
    val spec = skuSpecValues ?: return ""
    // The first key whose trimmed value is non-empty wins, and a blank model falls through to the
    // process key.
    return sequenceOf("扫描仪型号", "扫描工艺")
        .mapNotNull { k -> spec[k]?.trim()?.takeIf { it.isNotEmpty() } }
        .firstOrNull() ?: ""
}
