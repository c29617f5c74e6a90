/*
 * Reads a package's signatures by asking PackageManager for its PackageInfo with the
 * GET_SIGNATURES flag; an unknown package name propagates NameNotFoundException to the caller.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureLookup extends PackageSignatureReader {
    @Override
    public final Signature[] getPackageSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    public SignatureLookup(byte variant) {
        super(variant);
    }
}
