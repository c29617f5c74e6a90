package unnamed

import com.selrotec.data.model.LocationInfo

/** A list sheet's label for one item; [kind] 12 names a location. */
class ErrorHandler(val kind: Byte) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = when (kind.toInt()) {
        12 -> getDisplayLocationName(item as LocationInfo)
        else -> item.toString()
    }
}
