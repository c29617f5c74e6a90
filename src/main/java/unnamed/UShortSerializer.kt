/*
 * Stores UShort values as a short holding the same 16 bits.
 */
package unnamed

/** Serializer for [UShort], written inline as a short. */
object UShortSerializer : ValueSerializer<UShort> {
    override val descriptor: ClassDescriptor = LifecycleScopes.createDescriptor("kotlin.UShort", ShortSerializer)
    /**
     * The round trip keeps the bits: 65535 is written as -1 and read back as 65535.
     */
    override fun read(decoder: LifecycleScopes): UShort = decoder.readShort().toUShort()
    override fun accept(encoder: BundleWriter, value: UShort) {
        encoder.checkKey(descriptor)
        encoder.putShort(value.toShort())
    }
}
