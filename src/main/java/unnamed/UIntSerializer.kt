/*
 * Maps a UInt to a signed int on write and back on read; one descriptor is passed to checkKey and
 * also returned as state.
 */
package unnamed

/**
 * Serializer for [kotlin.UInt], encoded as its raw int value.
 */
object UIntSerializer : SessionBridge {
    @JvmField
    val descriptor: ClassDescriptor = LifecycleScopes.primitiveDescriptor("kotlin.UInt", IntArrayCodec.intKind)

    override fun accept(writer: BundleWriter, value: Any?) {
        // Values above Int.MAX_VALUE wrap negative, e.g. 4294967295u becomes -1, and toUInt on
        // read restores them.
        val value2 = (value as kotlin.UInt).toInt()
        writer.checkKey(descriptor)
        writer.publishFromCallbackSync(value2)
    }

    override fun read(decoder: LifecycleScopes): Any? = decoder.decodeInt().toUInt()

    override val state: SerialDescriptor get() = descriptor
}
