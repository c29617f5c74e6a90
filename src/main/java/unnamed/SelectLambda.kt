package unnamed

import com.selrotec.data.model.LabSkuInfoDto
import com.selrotec.data.model.SkusByScannerDto

/**
 * A tapped option: kind 16 hands a scanner group's model to the handler; the other kinds hand a
 * SKU's id and spec values.
 */
class SelectLambda(private val handler: Any?, private val item: Any?, private val kind: Byte) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind.toInt()) {
            16 -> (handler as ((Any?) -> Any?)?)?.invoke((item as SkusByScannerDto).scannerModel)
            else -> {
                val sku = item as LabSkuInfoDto
                (handler as ((Any?, Any?) -> Any?)?)?.invoke(sku.id, sku.specValues)
            }
        }
    }
}
