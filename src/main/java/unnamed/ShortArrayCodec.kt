/*
 * Serializes a ShortArray element by element under ShortCodec's descriptor, and decodes into a
 * growable ShortArrayBuffer whose position counts the filled slots.
 */
package unnamed

// Array serializer for ShortArray, filled through a [ShortArrayBuffer].
object ShortArrayCodec : PrimitiveAdapter<ShortArray, Short, ShortArrayBuffer>(ShortCodec) {
    override fun empty(): ShortArray = ShortArray(0)
    override fun getSize(arr: ShortArray): Int = arr.size
    override fun toBuilder(arr: ShortArray): ShortArrayBuffer {
        val builder = ShortArrayBuffer()
        builder.buffer = arr
        // Setting position to the array's end makes decoding append after the existing elements.
        builder.position = arr.size
        builder.ensureCapacity(10)
        return builder
    }
    override fun readElement(reader: LifecycleScopes, index: Int, builder: ShortArrayBuffer) {
        val v = reader.readShort()
        ArrayBuilderSupport.ensureCapacity(builder)
        // The post-increment writes at the old position, so after 3 shorts are read into an empty
        // builder, position is 3.
        val i = builder.position++
        builder.buffer[i] = v
    }
    override fun writeContent(writer: BundleWriter, arr: ShortArray, size: Int) {
        // Only the first size elements are written, and each one is announced with its index
        // first.
        for (i in 0 until size) {
            writer.startElement(descriptor, i)
            writer.writeShort(arr[i])
        }
    }
}
