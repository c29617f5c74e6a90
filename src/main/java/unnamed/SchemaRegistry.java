/*
 * Builds and caches one TypeSchema per message class, shared through the static instance.
 * schemaFor checks the cache, rejects classes of neither supported message base, reads the class's
 * TypeInfo from the factory, and picks a schema kind from its flag bits and whether the class is a
 * HolderValue. The lite or full handler set is chosen the same way. putIfAbsent settles races so
 * every caller of one class gets the same schema.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class SchemaRegistry {
    /**
     * Maps each message Class to its TypeSchema; safe for concurrent lookups and inserts.
     */
    public final ConcurrentHashMap schemaCache = new ConcurrentHashMap();
    public final ServiceComponentBuilderImpl factory = new ServiceComponentBuilderImpl((byte) 1);
    public static final SchemaRegistry instance = new SchemaRegistry();

    public final TypeSchema schemaFor(Class messageType) {
        Class fullClass;
        TypeSchema schema;
        Checks.checkNotNull(messageType, "messageType");
        ConcurrentHashMap map = this.schemaCache;
        TypeSchema cached = (TypeSchema) map.get(messageType);
        if (cached != null) {
            return cached;
        }
        Class messageClass = RuntimeTypes.fullMessageClass;
        // A class passes if it is a HolderValue, or if the full message class is not loaded, or if
        // it extends that class; otherwise the report call is made and, if it returns, null comes
        // back.
        if (!HolderValue.class.isAssignableFrom(messageType) && (fullClass = RuntimeTypes.fullMessageClass) != null && !fullClass.isAssignableFrom(messageType)) {
            Logger2.reportInvalidArgument("Message classes must extend GeneratedMessageV3 or GeneratedMessageLite");
            return null;
        }
        TypeInfo info = ((InfoFactory) this.factory.delegate).infoFor(messageType);
        // Bit value 2 selects a SetTypeSchema built from the prototype; flags of 3 take this path,
        // and bit 1 is not consulted here.
        boolean usesSetSchema = (info.flags & 2) == 2;
        if (usesSetSchema) {
            if (HolderValue.class.isAssignableFrom(messageType)) {
                UnknownFieldHandler unknownFields = RuntimeTypes.liteUnknownFields;
                ExtensionHandler extensions = ExtensionHandlers.lite;
                BaseMessage messageInfo = info.prototype;
                schema = new SetTypeSchema(unknownFields, extensions, messageInfo);
            } else {
                UnknownFieldHandler unknownFields2 = RuntimeTypes.fullUnknownFields;
                ExtensionHandler extensions2 = ExtensionHandlers.full;
                // The full path needs the full extension handler; without it an error is logged
                // and null is returned, and nothing is cached.
                if (extensions2 == null) {
                    Logger2.logErrorMessage("Protobuf runtime is not correctly loaded.");
                    return null;
                }
                BaseMessage messageInfo2 = info.prototype;
                schema = new SetTypeSchema(unknownFields2, extensions2, messageInfo2);
            }
        } else if (HolderValue.class.isAssignableFrom(messageType)) {
            // Bit value 1 decides whether an extension handler is passed; without it the schema
            // gets null.
            if ((info.flags & 1) == 1) {
                schema = FieldTypeSchema.create(info, InstanceFactories.lite, ProtoListBase.lite, RuntimeTypes.liteUnknownFields, ExtensionHandlers.lite, MapHandlers.lite);
            } else {
                schema = FieldTypeSchema.create(info, InstanceFactories.lite, ProtoListBase.lite, RuntimeTypes.liteUnknownFields, null, MapHandlers.lite);
            }
        } else if ((info.flags & 1) == 1) {
            InstanceFactory instanceFactory = InstanceFactories.full;
            MutableListHelper mutableListHelper = ProtoListBase.full;
            UnknownFieldHandler unknownFields3 = RuntimeTypes.fullUnknownFields;
            ExtensionHandler extensions3 = ExtensionHandlers.full;
            if (extensions3 == null) {
                Logger2.logErrorMessage("Protobuf runtime is not correctly loaded.");
                return null;
            }
            schema = FieldTypeSchema.create(info, instanceFactory, mutableListHelper, unknownFields3, extensions3, MapHandlers.full);
        } else {
            // Full classes without bit 1 use the default unknown-field handler rather than the
            // full one.
            schema = FieldTypeSchema.create(info, InstanceFactories.full, ProtoListBase.full, RuntimeTypes.defaultUnknownFields, null, MapHandlers.full);
        }
        // If another thread stored a schema first, that one is returned and the one built here is
        // discarded.
        TypeSchema existing = (TypeSchema) map.putIfAbsent(messageType, schema);
        return existing != null ? existing : schema;
    }
}
