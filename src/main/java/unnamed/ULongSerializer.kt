/*
 * Serializes ULong through its Long bit pattern. read converts the decoded Long to ULong, and
 * accept writes the value as a Long, so values above Long.MAX_VALUE are written as negative longs.
 */
package unnamed

object ULongSerializer : SessionBridge {
    @JvmField
    val descriptor = LifecycleScopes.inlineDescriptor("kotlin.ULong", LongCodec.INSTANCE)

    override fun getState(): SerialDescriptor = descriptor

    override fun read(decoder: LifecycleScopes): Any {
        return decoder.readLong().toULong()
    }

    override fun accept(encoder: BundleWriter, value: Any?) {
        val long = (value as ULong).toLong()
        encoder.checkKey(descriptor)
        encoder.putLong(long)
    }
}
