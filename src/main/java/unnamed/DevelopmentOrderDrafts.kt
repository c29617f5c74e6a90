package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LabSpuByProcessDto
import com.selrotec.data.model.LabStoreSpuDto

/**
 * The order the development form hands to the confirmation page: the roll groups with their
 * chosen SKUs, and whether every group must carry a priced SKU before paying.
 */
data class ConfirmOrderDraft(
    val rollId: String,
    val spuId: String?,
    val title: String,
    val specs: List<RollGroupInfo>,
    val enabled: Boolean,
    val shipBack: Boolean,
    val express: Boolean,
    val labName: String?,
)

/**
 * Builds the confirmation draft. A single roll becomes one group with the form's values; with
 * [requireSku], a group without a SKU gives null.
 */
fun buildConfirmOrderDraft(
    multi: Boolean,
    items: List<RollGroupInfo>,
    roll: FilmRollEntity,
    model: FilmModel?,
    formatText: String,
    scanProcessText: String,
    processOption: String,
    skuId: String?,
    skuName: String,
    selectedSpuId: String?,
    selectedSkuId: String?,
    specValues: Map<String, Any?>,
    scannerChoices: List<String>,
    requireSku: Boolean,
    shipBack: Boolean,
    viewModel: FilmRollViewModel,
    express: Boolean,
    labName: String?,
): ConfirmOrderDraft? {
    val specs = if (multi) items else listOf(
        RollGroupInfo(
            id = roll.modelId ?: "manual_${roll.model}",
            displayName = model?.displayName ?: roll.name,
            rolls = listOf(roll),
            coverUrl = roll.coverUrl,
            isSelrotecC200 = roll.modelId == "selrotec-c200",
            isFormat120 = formatText.startsWith("120"),
            availableProcesses = emptyList(),
            formatText = formatText,
            processText = processOption,
            pushPullLevel = 0,
            scanProcessText = scanProcessText,
            fileSizeText = "",
            selectedSkuId = skuId?.takeIf { it.isNotBlank() } ?: selectedSkuId ?: items.firstOrNull()?.selectedSkuId,
            priceCents = items.firstOrNull()?.priceCents,
            skuSpecDisplayText = skuName.ifBlank { null },
            selectedScannerModel = items.firstOrNull()?.selectedScannerModel,
        )
    )
    if (requireSku && specs.any { it.selectedSkuId.isNullOrBlank() }) return null
    val title = listOfNotNull(specs.firstOrNull()?.displayName, specs.firstOrNull()?.formatText?.takeIf { it.isNotBlank() }).joinToString(" / ")
    return ConfirmOrderDraft(roll.id, selectedSpuId, title, specs, requireSku, shipBack, express, labName)
}

/** The scanner shown for a group: its chosen scanner when the lab sells scanner SKUs, else its scan text. */
fun resolveModelLabel(item: RollGroupInfo, canUseScanner: Boolean, spu: LabSpuByProcessDto?): String =
    if (canUseScanner) {
        item.selectedScannerModel?.trim()?.takeIf { it.isNotEmpty() } ?: spu?.skusByScanner?.firstOrNull()?.scannerModel.orEmpty()
    } else {
        item.scanProcessText.trim()
    }

/** "C-41 · 扫描 · Noritsu": the non-blank parts joined by " · ". */
fun buildDescription(process: String, scanProcess: String, scanner: String): String =
    listOf(process, scanProcess, scanner).map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString(" · ")

/** The chosen SKU of the chosen product and its display name; ("", "") when nothing matches. */
fun resolveSkuSelection(
    labSpus: List<LabStoreSpuDto>,
    selectedSpuId: String?,
    selectedSkuId: String?,
    skuOptions: Map<String, String>,
    fallback: String,
): Pair<String, String> {
    val spu = labSpus.firstOrNull { it.id == selectedSpuId } ?: return fallback to fallback
    val skuId = selectedSkuId?.takeIf { it.isNotBlank() } ?: spu.skuId ?: return fallback to fallback
    return skuId to (skuOptions[skuId] ?: MspHelper.getSpuDisplayName(spu, skuId))
}

/** The pickup choice as written into the roll's order notes. */
fun formatExtraInfo(pickupOption: String): String = "取件方式：$pickupOption"
