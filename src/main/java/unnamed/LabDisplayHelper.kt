package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Lab
import com.selrotec.data.model.LabSkuInfoDto
import com.selrotec.data.model.LabSpuByProcessDto
import com.selrotec.data.model.SkusByScannerDto
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Map roll IDs to SelectRollDevelopmentPrefill.
 * The function synthesizes fallbacks for scanner type and file size if they're missing.
 */
internal fun buildFilmRollInfoMap(
    rolls: ArrayList<FilmRollEntity>,
    configMap: Map<String, RollProcessConfig>,
    skuMap: Map<String, LabSpuByProcessDto?>
): LinkedHashMap<String, SelectRollDevelopmentPrefill> {
    // associate keeps roll order in a LinkedHashMap, which the cast relies on. A duplicate roll id
    // keeps the last roll's entry.
    return rolls.associate { roll ->
        val config = configMap[roll.id] ?: RollProcessConfig()
        val spu = skuMap[roll.id]
        val selectedSkuId = config.selectedSkuId
        // A SKU is looked up only when both an SPU and a selected SKU id exist. The first SKU with
        // that id across all scanners wins.
        val selectedSku = spu?.let { spuInfo ->
            if (selectedSkuId == null) null else spuInfo.skusByScanner?.asSequence()
                ?.flatMap(TransformLambda(12.toByte()) as (SkusByScannerDto) -> Iterable<LabSkuInfoDto>)
                ?.firstOrNull { sku -> sku.id == selectedSkuId }
        }
        // Priority is the trimmed scanner-model spec of the SKU, then a non-empty configured
        // scanner model, then scanProcessText.
        val scannerType = selectedSku?.specValues?.get("扫描仪型号")
            ?.trim()
            ?.takeIf { value -> value.isNotEmpty() }
            ?: config.selectedScannerModel?.takeIf { model -> model.isNotEmpty() }
            ?: config.scanProcessText
        val fileSize = selectedSku?.specValues?.get("文件大小")?.trim()?.takeIf { value -> value.isNotEmpty() }
            ?: config.fileSizeText
        roll.id to SelectRollDevelopmentPrefill(
            formatText = config.formatText,
            processText = config.processText,
            scanProcessText = scannerType,
            fileSizeText = fileSize,
            selectedSkuId = config.selectedSkuId,
            pushPullLevel = config.pushPullLevel
        )
    } as LinkedHashMap<String, SelectRollDevelopmentPrefill>
}

fun isLabActive(lab: Lab): Boolean {
    // Any one of the three conditions marks the lab active.
    return lab.id == "selrotec_static" || lab.everAcceptedBackendOrders || lab.trialRun
}

/** Formats an amount in cents as a decimal number with two places. */
fun formatCents(cents: Int): String {
    // For example, 1999 becomes "19.99". Below 100 the text is built by hand, so 7 becomes "0.07".
    if (cents >= 100) {
        return String.format("%.2f", cents / 100.0)
    }
    return "0." + String.format("%02d", cents)
}

/** Formats an amount in cents as a yuan price. */
fun formatYuan(cents: Int): String {
    if (cents >= 100) {
        return String.format("¥%.2f", cents / 100.0)
    }
    return "¥0." + String.format("%02d", cents)
}

/** Builds the discount label for a rate strictly between 0 and 1, or null otherwise. */
fun formatDiscountLabel(discount: Double?): String? {
    // Null, NaN, infinity, 0 and values of 1 or more give no label.
    if (discount != null && discount.isFinite() && discount > 0.0 && discount < 1.0) {
        val tenths = discount * 10.0
        // A whole number of tenths drops the decimal: 0.8 gives "8" and 0.85 gives "8.5".
        val text = if (abs(tenths - tenths.roundToInt()) < 0.001) {
            tenths.roundToInt().toString()
        } else {
            String.format("%.1f", tenths)
        }
        return SharedOutlines.wrapText("已享", text, "折优惠")
    }
    return null
}

/** Joins the non-empty spec values of a SKU; the scanner model is shown without its key. */
fun formatSkuSpecs(sku: LabSkuInfoDto): String {
    val specValues = sku.specValues
    if (specValues != null && !specValues.isEmpty()) {
        // Entries with empty values are dropped. When no parts remain, "—" is returned.
        val parts = specValues.entries.sortedWith(EntryComparator(6.toByte())).mapNotNull { (key, value) ->
            if (value.isEmpty()) {
                null
            } else if (key != "扫描仪型号") {
                SharedOutlines.joinKeyValue(key, "：", value)
            } else {
                value
            }
        }
        if (!parts.isEmpty()) {
            return parts.joinToString(" · ")
        }
    }
    return "—"
}

/** Display texts of lab products for the order screens. */
object LabDisplayHelper {
    /** A SKU's name is its joined spec values. */
    @JvmStatic
    fun skuName(sku: LabSkuInfoDto): String = formatSkuSpecs(sku)

    @JvmStatic
    fun skuLabel(sku: LabSkuInfoDto): String = formatSkuSpecs(sku)

    @JvmStatic
    fun formatPrice(cents: Int): String = formatYuan(cents)
}
