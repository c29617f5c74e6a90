package unnamed

import com.selrotec.data.model.SkusByScannerDto

/** Small transforms chosen by kind; kind 12 gives a scanner group's SKUs. */
class TransformLambda(private val kind: Byte) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind.toInt()) {
        else -> (p1 as SkusByScannerDto).skus
    }
}
