/*
 * Decodes floats one element at a time into a growable FloatArrayBuffer, and encodes arrays
 * element by element, calling startElement with each value's index. toBuilder lets reading
 * continue from an existing array instead of an empty buffer.
 */
package unnamed

/**
 * Serializer for arrays of floats.
 */
public class FloatArraySerializer(elementSerializer: SessionBridge) : PrimitiveAdapter<kotlin.FloatArray, FloatArrayBuffer>(elementSerializer) {

    public override fun arraySize(array: kotlin.FloatArray): Int {
        return array.size
    }

    public override fun readElement(decoder: ValueDecoder, index: Int, builder: FloatArrayBuffer) {
        val value = decoder.decodeFloat()
        // Grows the buffer before the write so size always indexes a free slot.
        ensureCapacityForNext(builder)
        builder.values[builder.size++] = value
    }

    public override fun toBuilder(array: kotlin.FloatArray): FloatArrayBuffer {
        val builder = FloatArrayBuffer()
        // The buffer takes the given array as its storage and sets size to the array's full
        // length, so newly read values are appended after the existing ones.
        builder.values = array
        builder.size = array.size
        builder.ensureCapacity(10)
        return builder
    }

    public override fun empty(): kotlin.FloatArray {
        return FloatArray(0)
    }

    public override fun writeValues(
        encoder: ValueEncoder,
        array: kotlin.FloatArray,
        size: Int,
    ) {
        // Only the first size entries are encoded, so spare capacity past size never reaches the
        // encoder.
        for (index in 0 until size) {
            val value = array[index]
            encoder.startElement(descriptor, index)
            encoder.encodeFloat(value)
        }
    }

    public companion object {
        @JvmField
        public val INSTANCE: FloatArraySerializer = FloatArraySerializer(FloatElementSerializer.INSTANCE)
    }
}
