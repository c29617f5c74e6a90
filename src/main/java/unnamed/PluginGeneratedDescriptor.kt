/*
 * Describes a serializable class's shape for kotlinx.serialization from the element data gathered
 * in an ElementsBuilder. It copies names, descriptors, annotations and optional flags into arrays
 * indexed by element position, and index lookups read those arrays directly. Equality checks the
 * serial name, the type parameters, the count, and each element's serial name and kind. The hash
 * code is computed once and then cached.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

class PluginGeneratedDescriptor(
    override val serialName: String,
    override val kind: DescriptorKind,
    private val elementCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: ElementsBuilder
) : SerialDescriptor, KeySetProvider {

    override val isNullable: Boolean
        get() = false

    private val annotations: List<Annotation> = builder.annotations
    private val elementNameSet: HashSet<String> = builder.elementNames.toHashSet()
    private val elementNames: Array<String> = builder.elementNames.toTypedArray()
    private val elementDescriptors: Array<SerialDescriptor> =
        AppUtils2.listToArrayOrEmpty(builder.elementDescriptors)
    private val elementAnnotations: Array<List<Annotation>> =
        builder.elementAnnotations.toTypedArray()
    private val elementOptional: BooleanArray = builder.elementOptional.toBooleanArray()
    /**
     * Maps each name to its position. With duplicate names the last index wins, because toMap
     * keeps the later pair.
     */
    private val elementIndices: Map<String, Int> = elementNames.withIndex().map { indexed -> indexed.value to indexed.index }.toMap()
    private val typeParameterDescriptors: Array<SerialDescriptor> =
        AppUtils2.listToArrayOrEmpty(typeParameters)
    /**
     * Default lazy is synchronized, so concurrent first calls to hashCode still compute the value
     * once.
     */
    private val hashCodeLazy: Lazy<Int> = lazy(PopupRowClickListener(15.toByte(), this))

    /**
     * Returns the constructor's count, not an array size; equals and toString index up to it, so
     * the arrays need at least this many entries.
     */
    override val elementsCount: Int
        get() = elementCount

    override fun getElementName(index: Int): String {
        return elementNames[index]
    }

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        return elementDescriptors[index]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginGeneratedDescriptor) return false
        val other2 = other as SerialDescriptor
        if (serialName != other2.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        val elementsCount = other2.elementsCount
        val elementCount = elementCount
        if (elementCount != elementsCount) return false

        // Elements match by serial name and kind only
        for (index in 0 until elementCount) {
            // Element names are not compared: two descriptors with one serial name and elements
            // a:Int and b:Int compare equal.
            if (elementDescriptors[index].serialName != other2.getElementDescriptor(index).serialName ||
                elementDescriptors[index].kind != other2.getElementDescriptor(index).kind) {
                return false
            }
        }

        return true
    }

    override val keys: Set<String>
        get() = elementNameSet

    override fun isElementOptional(index: Int): Boolean {
        return elementOptional[index]
    }

    override fun hashCode(): Int {
        return hashCodeLazy.value
    }

    /**
     * With zero elements this yields serialName().
     */
    override fun toString(): String {
        val elementCount = elementCount
        return (0 until elementCount).joinToString(
            separator = ", ",
            prefix = "$serialName(",
            postfix = ")",
            transform = DelegatingFunction(7.toByte(), this)
        )
    }
}
