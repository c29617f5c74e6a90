package unnamed

import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.data.model.LabStoreSpuDto
import kotlin.jvm.internal.Ref

/**
 * Picks [value] for an add-on's spec group on the confirmation page; when the picked specs match
 * one of its SKUs, the add-on line switches to that SKU.
 */
class SpecOptionClickAction(
    private val specGroup: SpecGroup,
    private val value: String,
    private val options: List<*>,
    private val selected: Ref.ObjectRef<Map<String, String>>,
    private val activity: NativeConfirmOrderActivity,
    private val store: LabStoreSpuDto,
    private val skus: List<*>,
    private val line: AddonServiceSelection,
) : () -> Unit {
    override fun invoke() {
        val next = selected.element + (specGroup.name to value)
        selected.element = next
        val sku = store.skus.orEmpty().firstOrNull { sku -> next.all { (key, v) -> sku.specValues?.get(key) == v } }
        if (sku != null) activity.selectedItems[store.id] = line.copy(skuId = sku.id)
        activity.refreshSections()
    }
}
