/*
 * Builds four shared holders once, when the class loads, all tied to the AES-GCM key type URL: a
 * key manager for AesGcmParams, a type reference, a format holder for AesGcmKeyData, and a data
 * holder that pairs the key type with a logger.
 */
package unnamed;

public abstract class AesGcmKeys {
    public static final LegacyKeyManager aesGcmKeyManagerType;
    public static final KeyDataHolder aesGcmKeyPrimitive;
    public static final KeyFormatHolder aesGcmKeyRegistry;
    public static final KeyTypeInfo aesGcmKeyTemplateRef;

    static {
        // The one keyType lookup is shared by the type reference and the data holder, so both
        // point to the same key type object.
        KeyType keyType = KeysetHandleStream.keyTypeOf("type.googleapis.com/google.crypto.tink.AesGcmKey");
        aesGcmKeyManagerType = new LegacyKeyManager(AesGcmParams.class);
        aesGcmKeyTemplateRef = new KeyTypeInfo(keyType);
        aesGcmKeyRegistry = new KeyFormatHolder(AesGcmKeyData.class);
        Logger2 logger = new Logger2((byte) 5);
        aesGcmKeyPrimitive = new KeyDataHolder(keyType, logger);
    }
}
