package unnamed

import com.selrotec.data.model.SkusByScannerDto

/**
 * Picks [value] for the spec group: the new spec map and the scanner's SKU whose specs all match
 * it go to the handler. Kinds 2 and 4 differ only in the screen that built the chips.
 */
class DispatchAction(
    private val specGroup: SpecGroup,
    private val value: String,
    private val options: List<*>,
    private val selected: Map<String, String>,
    private val skus: SkusByScannerDto,
    private val handler: Any?,
    private val kind: Byte,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val next = selected + (specGroup.name to value)
        val sku = skus.skus.firstOrNull { sku -> next.all { (key, v) -> sku.specValues?.get(key) == v } }
        (handler as (Any?, Any?) -> Any?).invoke(next, sku)
    }
}
