/*
 * Adapts IntArray for PrimitiveAdapter: writeValues emits the first s elements, each under key
 * indexed by position, while reading wraps an existing array in an IntArrayBuilder and appends
 * each decoded int.
 */
package unnamed

class IntArrayAdapter(bridge: SessionBridge) : PrimitiveAdapter(bridge) {
    override fun sizeOf(c: Any) = (c as IntArray).size
    override fun newEmpty() = IntArray(0)
    override fun writeValues(k: BundleWriter, c: Any, s: Int) {
        val arr = c as IntArray
        for (i in 0 until s) { k.setKeyFrom(key, i); k.putInt(arr[i]) }
    }

    override fun toBuilder(c: Any) = IntArrayBuilder().also { b ->
        val a = c as IntArray; b.buffer = a; b.size = a.size; b.reserve(10)
    }

    override fun writeElement(reader: LifecycleScopes, i: Int, c: Any) {
        val b = c as IntArrayBuilder; val v = reader.readInt()
        // ensureCapacity runs first so the post-increment store stays inside buffer.
        ensureCapacity(b); b.buffer[b.size++] = v
    }

    companion object {
        val instance = IntArrayAdapter(IntArrayCodec.kind)
    }
}
