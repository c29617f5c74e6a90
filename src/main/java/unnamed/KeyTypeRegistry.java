/*
 * Runs key-type registration once, when the class is initialized. The static block records a
 * single factory entry in a map keyed by primitive class, then calls `registerKeyManagers`. That
 * method registers two wrappers, a key manager, the primary parameter and key serializers and
 * parsers, and the primary key creator, in that order. Unless restricted mode is on, it then adds
 * a second key manager over KeyProto along with the secondary serializers, parsers and key
 * creator. A GeneralSecurityException from registration fails class initialization.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

/**
 * Registers key managers and their serialization entries when the class is loaded.
 */
public abstract class KeyTypeRegistry {
    static {
        PrimitiveFactoryEntry[] registry = {
                new PrimitiveFactoryEntry(CryptoPrimitive.class, (byte) 10),
        };

        HashMap hashMap = new HashMap();
        PrimitiveFactoryEntry key = registry[0];
        Class clazz = key.primitiveClass;
        // On a duplicate primitive class, nothing is registered and an error naming the class is
        // reported instead.
        if (!hashMap.containsKey(clazz)) {
            hashMap.put(clazz, key);
            Collections.unmodifiableMap(hashMap);
            int keysetVersion = RegistryConfigMessage.CONFIG_NAME_FIELD_NUMBER;
            try {
                registerKeyManagers();
            } catch (GeneralSecurityException exception) {
                // Wrapping the exception as ExceptionInInitializerError makes class loading fail,
                // so a partial registration never leaves a usable class behind.
                throw new ExceptionInInitializerError(exception);
            }
        } else {
            Logger2.reportError(PathUtils.appendCanonicalName(clazz, new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
        }
    }

    public static void registerKeyManagers() throws GeneralSecurityException {
        PrimitiveRegistry.registerWrapper(PrimaryWrapper.INSTANCE);
        PrimitiveRegistry.registerWrapper(SecondaryWrapper.INSTANCE);
        PrimitiveRegistry.registerKeyManager(new PrimitiveKeyManager(), true);
        LegacyKeyManager legacy = PrimarySerialization.PARAMETERS_SERIALIZER;
        SerializationRegistry setLocked = SerializationRegistry.INSTANCE;
        setLocked.registerParametersSerializer(PrimarySerialization.PARAMETERS_SERIALIZER);
        setLocked.registerParametersParser(PrimarySerialization.PARAMETERS_PARSER);
        setLocked.registerKeySerializer(PrimarySerialization.KEY_SERIALIZER);
        setLocked.registerKeyParser(PrimarySerialization.KEY_PARSER);
        KeyCreatorRegistry registerAsymmetricKeyManagers = KeyCreatorRegistry.INSTANCE;
        registerAsymmetricKeyManagers.register(PrimitiveKeyManager.PRIMARY_KEY_CREATOR);
        // In restricted mode only the primary set stays registered; the KeyProto manager and every
        // secondary serializer, parser and creator are skipped.
        if (RestrictedMode.isEnabled()) return;
        PrimitiveFactoryEntry[] registerGenericPrimitive = {
                new PrimitiveFactoryEntry(CryptoPrimitive.class, (byte) 0),
        };
        PrimitiveRegistry.registerKeyManager(new PrimitiveKeyManager(KeyProto.class, registerGenericPrimitive, (byte) 0), true);
        setLocked.registerParametersSerializer(SecondarySerialization.PARAMETERS_SERIALIZER);
        setLocked.registerParametersParser(SecondarySerialization.PARAMETERS_PARSER);
        setLocked.registerKeySerializer(SecondarySerialization.KEY_SERIALIZER);
        setLocked.registerKeyParser(SecondarySerialization.KEY_PARSER);
        registerAsymmetricKeyManagers.register(PrimitiveKeyManager.SECONDARY_KEY_CREATOR);
    }
}
