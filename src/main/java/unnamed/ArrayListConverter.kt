/*
 * Converts between ArrayList builders and Java arrays for a collection decoder: elements are
 * inserted into an ArrayList at given indices, then toArray copies them into a new array whose
 * runtime component type is elementClass.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

class ArrayListConverter(
    private val elementClass: kotlin.reflect.KClass<*>,
    context: DecodeContext
) : CollectionConverter(context) {
    private val adapter = ElementDescriptor(context.descriptor(), 0)
    override fun descriptor(): SerialDescriptor = adapter
    override fun builderSize(arrayList: kotlin.Any): kotlin.Int = when (val list = arrayList as kotlin.collections.ArrayList<*>) {
        else -> list.size
    }
    override fun elementIterator(element: Any): Iterator<Any?> {
        @Suppress("UNCHECKED_CAST")
        return (element as Array<Any?>).iterator()
    }
    override fun arraySize(iterator: kotlin.Any): kotlin.Int {
        return (iterator as kotlin.Array<*>).size
    }
    override fun toArrayList(arrayList: kotlin.Any): Any {
        throw kotlin.NullPointerException()
    }
    override fun toArray(builder: kotlin.Any): Any {
        val list = builder as kotlin.collections.ArrayList<*>
        // Allocating with elementClass.java keeps the array's runtime type, so three strings with
        // String::class give a String[3], not an Object[].
        return java.lang.reflect.Array.newInstance(elementClass.java, list.size).let { array ->
            @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            (list as java.util.Collection<*>).toArray(array as Array<Any?>)
        }
    }
    override fun insert(
        index: Int,
        builder: Any,
        element: Any?
    ) {
        
            // Inserts at index rather than appending; an index outside 0..size makes ArrayList
            // throw IndexOutOfBoundsException.
            @Suppress("UNCHECKED_CAST")
            (builder as kotlin.collections.ArrayList<Any?>).add(index, element)
        
    }
}
