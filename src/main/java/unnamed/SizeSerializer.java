/*
 * A singleton serializer that stores android.util.Size values directly in a Bundle when given the
 * bundle-backed writer or reader and logs an error for any other format. DESCRIPTOR, named
 * android.util.Size with no elements, is returned by getState and supplies the name in those error
 * messages.
 */
package unnamed;

import android.util.Size;

public final class SizeSerializer implements SessionBridge {
    public static final SizeSerializer INSTANCE = new SizeSerializer();
    public static final PluginGeneratedDescriptor DESCRIPTOR = SelrotecUtils2.buildClassDescriptor("android.util.Size", new k83[0]);

    @Override
    public final void accept(BundleWriter bundleWriter, Object value) {
        Size size = (Size)value;
        // getClass throws NullPointerException for a null value before anything is written.
        size.getClass();
        if (bundleWriter instanceof BundleWriter) {
            bundleWriter.bundle.putSize(bundleWriter.key, size);
            return;
        }
        Logger2.logException(SelrotecUtils3.errorCannotSerialize(DESCRIPTOR.serialName, bundleWriter));
    }

    @Override
    public final Object read(LifecycleScopes lifecycleScopes) {
        if (lifecycleScopes instanceof BundleValueReader) {
            Size sizeFound = ((BundleValueReader)lifecycleScopes).bundle.getSize(((BundleValueReader)lifecycleScopes).currentKey);
            // A missing or null entry at the current key goes to throwMissingKey instead of being
            // returned as null.
            if (sizeFound != null) {
                return sizeFound;
            }
            LifecycleScopes.throwMissingKey(((BundleValueReader)lifecycleScopes).currentKey);
            throw null;
        }
        Logger2.logException(SelrotecUtils3.errorCannotDeserialize(DESCRIPTOR.serialName, lifecycleScopes));
        return null;
    }

    @Override
    public final k83 getState() {
        return DESCRIPTOR;
    }
}
