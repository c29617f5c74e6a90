/*
 * Registers AEAD key managers and their serializers from a static initializer. Each variant byte
 * is first passed to checkUniqueFactory, and registerAll runs only if every check returns true.
 * registerAll adds the wrapper and base key managers, then AES-CTR-HMAC and AES-GCM. In restricted
 * mode it stops there; otherwise it adds AES-EAX, AES-GCM-SIV when the JCE supplies that cipher,
 * ChaCha20-Poly1305, two versioned managers and XChaCha20-Poly1305.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * 预注册内置所有算法实现。
 */
public abstract class PrimitiveRegistrar {

    static {
        // 依次校验各变体的原子工厂没有重复，全部通过后再注册。
        final byte[] variants = {1, 6, 7, 4, 11, 12, 9, 13};
        boolean unique = true;
        // The loop stops at the first failed check. The variant bytes are the same ones given to
        // the AeadPrimitive factories in registerAll.
        for (final byte variant : variants) {
            if (!checkUniqueFactory(new PrimitiveFactory(AeadPrimitive.class, variant))) {
                unique = false;
                break;
            }
        }
        // If any check returned false, nothing is registered and no error is raised.
        if (unique) {
            int configNameFieldNumber = RegistryConfigProto.CONFIG_NAME_FIELD_NUMBER;
            try {
                registerAll();
            } catch (GeneralSecurityException e) {
                // Wrapping turns a registration failure into a failed class initialization, which
                // the JVM reports to the first user of this class.
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    /**
     * Looks up the factory's primitive class in a map created within this call. On a hit it logs
     * through Logger2.fail and returns false; otherwise it stores the factory and returns true.
     */
    private static boolean checkUniqueFactory(PrimitiveFactory factory) {
        HashMap map = new HashMap<>();
        Class primitiveClass = factory.primitiveClass;
        if (map.containsKey(primitiveClass)) {
            Logger2.fail(ClassNames.describe(primitiveClass,
                    new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
            return false;
        }
        map.put(primitiveClass, factory);
        Collections.unmodifiableMap(map);
        return true;
    }

    public static void registerAll() throws GeneralSecurityException {
        // The AEAD wrapper and the base key managers are registered before any specific key
        // manager.
        New.registerWrapper(AeadWrapperImpl.INSTANCE);
        KeyTypeRegistry.registerKeyManagers();
        Object defaults = ProtoKeyManager.DEFAULTS;
        // Each key manager pairs one key proto class with one AeadPrimitive factory plus a second
        // byte, and the two bytes can differ. For example, AES-GCM passes 6 and 6 while
        // VersionedConfig passes 11 and 10.
        New.registerKeyManager(new ProtoKeyManager(AesCtrHmacAeadKeyProto.class,
                new PrimitiveFactory[] {new PrimitiveFactory(AeadPrimitive.class, (byte) 1)}, (byte) 2), true);
        New.registerKeyManager(new ProtoKeyManager(AesGcmKeyProto.class,
                new PrimitiveFactory[] {new PrimitiveFactory(AeadPrimitive.class, (byte) 6)}, (byte) 6), true);
        SerializerEntry aesGcmSerializer = AesGcmKeys.aesGcmKeyManagerType;
        final SerializationRegistry registry = SerializationRegistry.INSTANCE;
        // AES-GCM serializers and parsers are registered ahead of the restricted-mode return, so
        // they exist in both modes. AES-CTR-HMAC gets none here.
        registry.registerParametersSerializer(AesGcmKeys.aesGcmKeyManagerType);
        registry.registerParametersParser(AesGcmKeys.aesGcmKeyTemplateRef);
        registry.registerKeySerializer(AesGcmKeys.aesGcmKeyRegistry);
        registry.registerKeyParser(AesGcmKeys.aesGcmKeyPrimitive);

        // 受限模式下只注册上面的实现。
        if (RestrictedMode.isEnabled()) {
            return;
        }

        New.registerKeyManager(new ProtoKeyManager(AesEaxKeyProto.class,
                new PrimitiveFactory[] {new PrimitiveFactory(AeadPrimitive.class, (byte) 4)}, (byte) 4), true);
        registry.registerParametersSerializer(AesEaxRegistry.aesEaxKeyManagerType);
        registry.registerParametersParser(AesEaxRegistry.aesEaxKeyType);
        registry.registerKeySerializer(AesEaxRegistry.aesEaxKeyFormat);
        registry.registerKeyParser(AesEaxRegistry.aesEaxKeyData);

        // 仅在 JCE 提供 AES/GCM-SIV 时注册。
        boolean siv_available;
        try {
            // The returned Cipher is discarded; all that matters is whether the lookup throws one
            // of the two caught exceptions.
            Cipher.getInstance("AES/GCM-SIV/NoPadding");
            siv_available = true;
        } catch (NoSuchAlgorithmException ignored) {
            siv_available = false;
        } catch (NoSuchPaddingException ignored) {
            siv_available = false;
        }

        if (siv_available) {
            New.registerKeyManager(new ProtoKeyManager(AesGcmSivKeyProto.class,
                    new PrimitiveFactory[] {new PrimitiveFactory(AeadPrimitive.class, (byte) 7)}, (byte) 7), true);
            registry.registerParametersSerializer(AesGcmSivSerialization.parametersSerializer);
            registry.registerParametersParser(AesGcmSivSerialization.parametersParser);
            registry.registerKeySerializer(AesGcmSivSerialization.keySerializer);
            registry.registerKeyParser(AesGcmSivSerialization.keyParser);
        }
        New.registerKeyManager(new ProtoKeyManager(ChaCha20Poly1305KeyProto.class,
                new PrimitiveFactory[] {new PrimitiveFactory(AeadPrimitive.class, (byte) 9)}, (byte) 9), true);
        SerializerEntry chaChaSerializer = ChaCha20Poly1305Serialization.parametersSerializer;
        registry.registerParametersSerializer(ChaCha20Poly1305Serialization.parametersSerializer);
        registry.registerParametersParser(ChaCha20Poly1305Serialization.parametersParser);
        registry.registerKeySerializer(ChaCha20Poly1305Serialization.keySerializer);
        registry.registerKeyParser(ChaCha20Poly1305Serialization.keyParser);

        // These two versioned managers get no serializers or parsers here, unlike the ChaCha20 and
        // XChaCha20 managers around them.
        New.registerKeyManager(new ProtoKeyManager(VersionedConfig.class,
                new PrimitiveFactory[] {new PrimitiveFactory(AeadPrimitive.class, (byte) 11)}, (byte) 10), true);
        New.registerKeyManager(new ProtoKeyManager(VersionedParams.class,
                new PrimitiveFactory[] {new PrimitiveFactory(AeadPrimitive.class, (byte) 12)}, (byte) 11), true);
        New.registerKeyManager(new ProtoKeyManager(XChaCha20Poly1305KeyProto.class,
                new PrimitiveFactory[] {new PrimitiveFactory(AeadPrimitive.class, (byte) 13)}, (byte) 12), true);
        registry.registerParametersSerializer(XChaCha20Poly1305Serialization.parametersSerializer);
        registry.registerParametersParser(XChaCha20Poly1305Serialization.parametersParser);
        registry.registerKeySerializer(XChaCha20Poly1305Serialization.keySerializer);
        registry.registerKeyParser(XChaCha20Poly1305Serialization.keyParser);
    }
}
