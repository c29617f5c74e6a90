/*
 * Fetches lab SPU data for each item of the activity and, when the filter status equals the
 * activity's price key, stores the results on the activity and fills in each item's scanner model
 * and spec values. Results are keyed by item id in insertion order. The finally block refreshes
 * the form whether fetching succeeds or throws, and clears the scan-fetching flag only for the
 * price key.
 */
package unnamed

import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.data.model.LabSpuByProcessDto

class SpuProcessLoader(private val activity: NativeDevelopmentOrderActivity, private val filterStatus: String) {

    suspend fun load() {
        try {
            val spuDtos = LinkedHashMap<String, LabSpuByProcessDto?>()
            activity.items.forEach { item ->
                val parts = item.formatText.trim().split(" ", limit = 2)
                // The trimmed format text splits once on a space, so "Acme X1 Pro" gives brand
                // "Acme" and series "X1 Pro", while a single word leaves series null.
                val brand = parts.getOrNull(0)?.takeIf { it.isNotEmpty() }
                val series = parts.getOrNull(1)?.takeIf { it.isNotEmpty() }
                // Without process text or a brand no fetch is made and the item maps to null.
                val dto = if (item.processText.isNotBlank() && !brand.isNullOrBlank()) {
                    activity.viewModel.filmRepository.fetchLabSpuByProcess("selrotec_static", item.processText, brand, series)
                } else {
                    null
                }
                // Items sharing a group id keep the last result.
                spuDtos[item.id] = dto
            }
            // For any other filter status the fetched results are discarded.
            if (filterStatus == activity.priceKey) {
                activity.spuByItem = spuDtos

                activity.items = activity.items.map { item ->
                    val dto = spuDtos[item.id] ?: return@map item
                    // A first scanner model is picked only when none is chosen and at least one
                    // scanner group exists.
                    val defaultScanner = if (item.selectedScannerModel == null && dto.skusByScanner.isNotEmpty()) {
                        item.copy(selectedScannerModel = dto.skusByScanner.first().scannerModel)
                    } else item
                    val skuId = item.selectedSkuId
                    if (!skuId.isNullOrBlank()) {
                        val sku = dto.skusByScanner
                            .asSequence()
                            .flatMap { it.skus }
                            .firstOrNull { it.id == skuId }
                        val specValues = sku?.specValues
                        if (specValues != null) {
                            // The SKU's own scanner spec wins, and a blank value falls back to the
                            // chosen model.
                            val nextScanner = specValues["扫描仪型号"]?.trim()?.ifEmpty { null }
                                ?: defaultScanner.selectedScannerModel
                            // The scanner key is dropped here because it is held in
                            // selectedScannerModel.
                            val nextSpecValues = specValues.filterKeys { it != "扫描仪型号" }
                            return@map defaultScanner.copy(
                                selectedScannerModel = nextScanner,
                                selectedSpecValues = nextSpecValues
                            )
                        }
                    }
                    // Reached when no SKU id is selected or none matches it.
                    defaultScanner
                }
            }
        } finally {
            // Runs on success, early exit and failure alike
            if (filterStatus == activity.priceKey) {
                activity.scanFetching = false
            }
            activity.refreshForm()
        }
    }
}
