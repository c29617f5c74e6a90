/*
 * Holds the standard Base64 alphabet as a shared byte array, built once in the static initializer
 * after SingletonHolder.INSTANCE has been read.
 */
package unnamed;

public abstract class Base642 {
    public static final byte[] base64Alphabet;

    static {
        SingletonHolder instance = SingletonHolder.INSTANCE;
        base64Alphabet = EncodedText.fromUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").bytes;
        // URL-safe alphabet; the result is not kept.
        EncodedText.fromUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
