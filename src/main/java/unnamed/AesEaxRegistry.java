/*
 * Builds four shared descriptors for one key type in static initialization. The type string is
 * parsed once, and that parsed value feeds both the type info and the key data holder.
 */
package unnamed;

public abstract class AesEaxRegistry {
   public static final LegacyKeyManager aesEaxKeyManager;
   public static final KeyTypeInfo aesEaxKeyType;
   public static final TypeHolder aesEaxKeyFormat;
   public static final KeyDataHolder aesEaxKeyData;

   static {
      KeyType keyType = KeyTypeParser.parse("type.googleapis.com/google.crypto.tink.AesEaxKey");
      aesEaxKeyManager = new LegacyKeyManager(AesEaxPrimitiveClass.class);
      aesEaxKeyType = new KeyTypeInfo(keyType);
      aesEaxKeyFormat = new TypeHolder(AesEaxKeyFormatClass.class);
      Logger2 serializer = new Logger2((byte)4);
      aesEaxKeyData = new KeyDataHolder(keyType, serializer);
   }
}
