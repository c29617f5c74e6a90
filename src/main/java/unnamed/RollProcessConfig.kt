/*
 * Holds process order choices, defaulting to C-41 at push/pull level 0 with nothing else selected.
 */
package unnamed

data class RollProcessConfig(
    val formatText: String = "",
    val processText: String = "C-41",
    val pushPullLevel: Int = 0,
    val scanProcessText: String = "",
    val fileSizeText: String = "",
    val selectedSkuId: String? = null,
    val selectedScannerModel: String? = null,
    val selectedSpecValues: Map<String, List<String>> = emptyMap()
)
