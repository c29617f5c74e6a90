/*
 * Holds shared codec instances for primitive and string types, created once when the companion
 * object loads.
 */
package unnamed

import java.util.Objects

abstract class TypeCodecs {
    companion object {
        /**
         * If the descriptor is null, requireNonNull throws NullPointerException during class
         * initialisation, so no codec here can then be read.
         */
        val intType: TypeCodec = TypeCodec(Objects.requireNonNull(
            PrimitiveKinds.descriptor), 1)
        val stringType: TypeCodec = TypeCodec(Objects.requireNonNull(
            StringType.descriptor), 1)
        /**
         * Each primitive codec is taken from its provider's single instance, so all callers share
         * the same codec object.
         */
        val booleanCodec: Codec = BooleanCodecProvider.instance.codec
        val byteCodec: Codec = ByteCodecProvider.instance.codec
        val charCodec: Codec = CharCodecProvider.instance.codec
        val shortCodec: Codec = ShortCodecProvider.instance.codec
        val longCodec: Codec = LongCodecProvider.instance.codec
        val floatCodec: Codec = FloatCodecProvider.instance.codec
        /**
         * The String codec comes from CodecFactory rather than a provider, using
         * StringType.instance.
         */
        val stringCodec: TypeCodec = CodecFactory.create(String::class,
            StringType.instance).typeCodec
    }
}
