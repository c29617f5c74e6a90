/*
 * Contract for a cipher that is set up once with a key and IV, then transforms a whole input
 * buffer into its output in a single call.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface CipherEngine {
    void init(byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;
    /**
     * Called after init; the whole transformed buffer comes back at once, with no incremental
     * update step.
     */
    byte[] doFinal(byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;
}
