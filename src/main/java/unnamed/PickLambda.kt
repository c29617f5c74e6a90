package unnamed

import com.selrotec.data.model.SkusByScannerDto

/** Hands the tapped scanner group's model to the handler (kind 28). */
class PickLambda(private val handler: ((Any?) -> Any?)?, private val item: SkusByScannerDto, private val kind: Byte) : () -> Unit {
    override fun invoke() {
        handler?.invoke(item.scannerModel)
    }
}
