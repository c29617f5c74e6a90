/*
 * Serializes UByte as one signed byte, and reading converts it back, so 255 is written as -1 and
 * read again as 255.
 */
package unnamed

object UByteSerializer : SessionBridge<UByte> {
    override val descriptor: ClassDescriptor =
        LifecycleScopes.primitiveClassDescriptor("kotlin.UByte", ByteBridge)

    override fun accept(encoder: BundleWriter, value: UByte) {
        encoder.checkKey(descriptor)
        encoder.putByte(value.toByte())
    }

    override fun read(decoder: LifecycleScopes): UByte {
        return decoder.readByte().toUByte()
    }
}
