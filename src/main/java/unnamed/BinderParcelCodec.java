/*
 * Reads an IBinder for the decoder's current key, which works only when the decoder is a
 * Bundle-backed reader. Any other decoder is reported as unable to deserialize the binder
 * descriptor and yields null.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;

public abstract class BinderParcelCodec implements ValueCodec {
    public static final m83 binderDescriptor = DescriptorFactory.buildClassDescriptor("android.os.IBinder", new k83[0]);

    public static IBinder readBinder(LifecycleScopes decoder) {
        IBinder bundleGetBinder;
        if (decoder instanceof BundleValueReader) {
            BundleValueReader bundleValueReader = (BundleValueReader) decoder;
            Bundle bundle = bundleValueReader.bundle;
            String strCurrentKey = bundleValueReader.currentKey;
            bundleGetBinder = bundle.getBinder(strCurrentKey);
            if (bundleGetBinder == null) {
                // A key that is missing, or maps to a null binder, goes to throwMissingKey; the
                // following throw null stops the method if that call returns.
                LifecycleScopes.throwMissingKey(strCurrentKey);
                throw null;
            }
        } else {
            Logger2.report(DecodingErrors.errorCannotDeserialize(binderDescriptor.a, decoder));
            bundleGetBinder = null;
        }
        return bundleGetBinder;
    }
}
