/*
 * Serializes CharArray values one element at a time for the PrimitiveAdapter2 base. Decoding
 * appends each char to a growable CharArrayBuilder, and encoding writes each index followed by its
 * char for the first size entries.
 */
package unnamed

class CharArraySerializer(
    elementSerializer: ElementSerializer,
) : PrimitiveAdapter2(elementSerializer) {
    override fun emptyArray(): Any = CharArray(0)

    /**
     * Starts from an existing array with position set to its length, so newly read chars are
     * appended after the existing ones.
     */
    override fun toBuilder(array: Any): Any =
        CharArrayBuilder().apply {
            buffer = array as CharArray
            position = array.size
            ensureCapacity(10)
        }

    override fun readElement(
        decoder: LifecycleScopes,
        index: Int,
        builder: Any,
    ) {
        builder as CharArrayBuilder
        val value = decoder.decodeChar()
        // Grows the buffer before each write, so position never indexes past the buffer's end.
        ArrayBuilders.ensureCapacityDefault(builder)
        builder.buffer[builder.position++] = value
    }

    override fun collectionSize(array: Any): Int {
        return (array as CharArray).size
    }

    override fun writeContent(
        encoder: CompositeWriter,
        array: Any,
        size: Int,
    ) {
        val chars = array as CharArray
        for (index in 0 until size) {
            encoder.writeElementIndex(descriptor, index)
            encoder.writeChar(chars[index])
        }
    }

    companion object {
        @JvmField
        val instance = CharArraySerializer(CharElementSerializer.instance)
    }
}
