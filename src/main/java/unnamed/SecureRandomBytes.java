package unnamed;

import java.security.SecureRandom;

/**
 * Generates secure random bytes using a SecureRandom.
 */
public abstract class SecureRandomBytes {
    /**
     * Generate n secure random bytes.
     *
     * @param capacity The number of bytes to return.
     * @return An initialized and populated byte array.
     */
    public static byte[] randomBytes(final int capacity) {
        // Create the byte array to hold the results.
        final byte[] result = new byte[capacity];

        // Use nextBytes to fill the array.
        ((SecureRandom) secureRandomHolder.get()).nextBytes(result);

        // A capacity of 0 yields an empty array. A negative capacity has already thrown
        // NegativeArraySizeException at allocation.
        return result;
    }

    /**
     * Supplies the SecureRandom instance used by {@link #randomBytes(int)}.
     */
    public static final ValueSupplier secureRandomHolder =
            new ValueSupplier((byte) 5);
}
