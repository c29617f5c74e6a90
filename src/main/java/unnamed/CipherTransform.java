/*
 * Declares one operation that maps a byte array to another under an integer mode, passing the JCA
 * key, parameter, padding and block-size exceptions on to callers.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface CipherTransform {
   byte[] transform(int mode, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;
}
