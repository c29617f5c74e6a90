/*
 * Adapts DoubleArray to PrimitiveAdapter. Decoding appends each double to a
 * DoubleArrayAccumulator's buffer at its position; toBuilder instead starts from an existing array
 * with position set to its size. Encoding writes the first size values, each as an indexed element
 * of descriptor followed by the double.
 */
package unnamed

object DoubleArraySerializer :
    PrimitiveAdapter<DoubleArray, DoubleArrayAccumulator>(DoubleValueSerializer) {
    override fun getSize(collection: DoubleArray): Int = collection.size
    override fun writeElement(decoder: LifecycleScopes, i: Int, builder: DoubleArrayAccumulator) {
        val d = decoder.decodeDouble()
        builder.ensureCapacity()
        builder.buffer[builder.position++] = d
    }
    override fun empty(): DoubleArray = DoubleArray(0)
    override fun toBuilder(collection: DoubleArray): DoubleArrayAccumulator =
        DoubleArrayAccumulator().also {
            it.buffer = collection
            it.position = collection.size
            it.ensureCapacity(10)
        }
    override fun writeContent(encoder: BundleWriter, collection: DoubleArray, size: Int) {
        for (i in 0 until size) { encoder.encodeElement(descriptor, i); encoder.encodeDouble(collection[i]) }
    }
}
