/*
 * A singleton serializer for Kotlin Short, with a primitive descriptor named "kotlin.Short". It
 * writes values through the encoder's putShort and reads them back with readShort.
 */
package unnamed;

public final class ShortSerializer implements SessionBridge {
    public static final ShortSerializer INSTANCE = new ShortSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Short", ValueKind.SHORT);

    @Override // unnamed.SessionBridge
    public final void accept(BundleWriter encoder, Object value) {
        // Any Number is accepted and narrowed with shortValue, which wraps out-of-range values.
        // For example, the Integer 70000 is written as 4464.
        encoder.putShort(((Number) value).shortValue());
    }

    @Override // unnamed.SessionBridge
    public final Object read(LifecycleScopes decoder) {
        return decoder.readShort();
    }

    @Override // unnamed.SessionBridge
    public final TypeDescriptor getState() {
        return descriptor;
    }
}
