/*
 * Asks that keys generated from the given spec builder be backed by StrongBox; the builder is
 * changed in place.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;

/**
 * Wrapper for StrongBox-backed key generation.
 */
public abstract class StrongBoxKeyUtils {

    public static void setStrongBoxBacked(KeyGenParameterSpec.Builder specBuilder) {
        specBuilder.setIsStrongBoxBacked(true);
    }
}
