/*
 * Bundles seven one-argument conversions into one Function1 type. The kind byte picks the branch
 * in invoke, and each companion constant is a shared instance for one kind. The argument is cast
 * without a check, so the wrong input type throws ClassCastException.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import java.util.Arrays
import kotlin.jvm.internal.Lambda

class ConverterLambda(
    arity: Int,
    val kind: Byte,
) : Lambda<Any?>(arity), Function1<Any?, Any?> {
    companion object {
        val ENTRY_FORMATTER: ConverterLambda = ConverterLambda(1, 0)
        val TRACE_CONVERTER: ConverterLambda = ConverterLambda(1, 1)
        val NULL_RESULT: ConverterLambda = ConverterLambda(1, 2)
        val LONG_READER: ConverterLambda = ConverterLambda(1, 3)
        val INT_SET_READER: ConverterLambda = ConverterLambda(1, 4)
        val VIEW_GROUP_WRAPPER: ConverterLambda = ConverterLambda(1, 5)
        val CLASS_NAME_GETTER: ConverterLambda = ConverterLambda(1, 6)
    }

    override fun invoke(p1: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val (key, value) = p1 as Map.Entry<*, *>
                // Arrays print by content, so the entry ("iso", arrayOf(100, 200)) yields "iso :
                // [100, 200]". A null key prints as "null".
                return (key as String?).plus(" : ").plus(if (value is Array<*>) Arrays.toString(value) else value)
            }
            1 -> {
                val trace = p1 as TraceEntry
                val current = TraceRegistry.current
                return TraceFormatter.format(trace.value)
            }
            2 -> return null
            3 -> return (p1 as CursorLike).step()
            4 -> {
                val cursor = p1 as CursorLike
                return buildSet {
                    while (cursor.step()) {
                        // Reads column 0 of each row until step returns false. Each long keeps
                        // only its low 32 bits, and repeated values collapse in the set.
                        add(cursor.getLong(0).toInt())
                    }
                }
            }
            // A view that is not a ViewGroup gives null instead of an iterator.
            5 -> return ((p1 as View) as? ViewGroup)?.let { ViewGroupIterator(it) }
            else -> return (p1 as Component).javaClass.simpleName
        }
    }
}
