package unnamed

import kotlin.LazyThreadSafetyMode.PUBLICATION
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.CompositeDecoder

@Suppress("UNCHECKED_CAST", "EXPERIMENTAL_API_USAGE")
@OptIn(ExperimentalSerializationApi::class)
public open class GeneratedSerialDescriptor(
    final override val serialName: String,
    private val kindInfo: SerialKindInfo?,
    elementCount: Int
) :
    SerialDescriptor,
    KeySetProvider {

    final override val elementsCount: Int = elementCount
    override val kind: SerialKind get() = ContainerKinds.CLASS
    final override val isNullable: Boolean get() = false

    /**
     * Placeholders stay until addElement fills each slot.
     */
    private val names: Array<String> = Array(elementCount) { "[UNINITIALIZED]" }
    private val childDescriptors: Array<List<Annotation>?> = arrayOfNulls(elementCount)
    private val optionalSet: BooleanArray = BooleanArray(elementCount)
    private var index: Int = -1
    private var nameToIndex: Map<String, Int> = emptyMap()

    final override val keys: Set<String>
        get() = nameToIndex.keys

    private val _childDescriptors: Array<SessionBridge> by lazy(PUBLICATION) {
        SessionBridge.of(kindInfo)
    }

    private val typeParameterDescriptors: Array<SerialDescriptor> by lazy(PUBLICATION) {
        kindInfo?.typeParams?.map { it.descriptor }?.toTypedArray() ?: emptyArray<SerialDescriptor>()
    }

    /**
     * Cached after the first call. PUBLICATION may compute it twice under contention, but both
     * results are equal.
     */
    private val hashCodeValue: Int by lazy(PUBLICATION) {
        hashCodeImpl(typeParameterDescriptors)
    }

    override fun getElementAnnotations(index: Int): List<Annotation> = childDescriptors[index] ?: emptyList()

    final override fun getElementName(index: Int): String = names[index]
    override fun getElementIndex(name: String): Int = nameToIndex[name] ?: CompositeDecoder.UNKNOWN_NAME
    /**
     * Child descriptors come lazily from kindInfo, not from addElement.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor = _childDescriptors[index].state
    final override fun isElementOptional(index: Int): Boolean = optionalSet[index]

    /**
     * Adds a non-optional element named [elementName] to the descriptor.
     */
    fun addElement(elementName: String) {
        // Must be called exactly elementsCount times, in order; an extra call overflows the
        // arrays. The name map is built only after the last call, so getElementIndex returns
        // UNKNOWN_NAME until then. With duplicate names, the later index wins.
        index++
        names[index] = elementName
        optionalSet[index] = false
        childDescriptors[index] = null
        if (index == elementsCount - 1) {
            val result = HashMap<String, Int>()
            for (i in names.indices) {
                result[names[i]] = i
            }
            nameToIndex = result
        }
    }

    /**
     * Element names and optionality are ignored. Only the serial name, the type parameters and
     * each child's serial name and kind are compared, matching hashCodeImpl.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneratedSerialDescriptor) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false
        for (i in 0 until elementsCount) {
            if (getElementDescriptor(i).serialName != other.getElementDescriptor(i).serialName) return false
            if (getElementDescriptor(i).kind != other.getElementDescriptor(i).kind) return false
        }
        return true
    }

    override fun hashCode(): Int = hashCodeValue

    private fun hashCodeImpl(typeParams: Array<SerialDescriptor>): Int {
        var result = serialName.hashCode()
        result = 31 * result + typeParams.contentHashCode()

        var accumulator = 1

        val s = this
        for (i in 0 until elementsCount) {
            accumulator = accumulator * 31 + s.getElementDescriptor(i).serialName.hashCode()
            accumulator = accumulator * 31 + s.getElementDescriptor(i).kind.hashCode()
        }

        result = 31 * result + accumulator
        return result
    }

    override fun toString(): String {
        return (0 until elementsCount).joinToString(
            separator = ", ",
            prefix = "$serialName(",
            postfix = ")"
        ) { i -> "${getElementName(i)}: ${getElementDescriptor(i).serialName}" }
    }
}
