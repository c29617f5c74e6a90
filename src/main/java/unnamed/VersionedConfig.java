/*
 * A message type with two fields, an int version (field 1) and a ConfigParams message (field 2),
 * built on LiteMessage. One default instance is registered at class load and serves as the
 * template for parsing, builders and schema info. dynamicMethod answers the runtime's requests for
 * these by operation number.
 */
package unnamed;

public final class VersionedConfig extends LiteMessage {
   public static final int PARAMS_FIELD_NUMBER = 2;
   private static volatile MessageParser PARSER;
   public static final int VERSION_FIELD_NUMBER = 1;
   private static final VersionedConfig DEFAULT_INSTANCE = new VersionedConfig();
   private ConfigParams params_;
   private int version_;

   static {
      LiteMessage.registerDefaultInstance(VersionedConfig.class, DEFAULT_INSTANCE);
   }

   public static VersionedConfig parseFrom(ByteSequence data, ExtensionLookup extensions) throws InvalidMessageException {
      return (VersionedConfig) LiteMessage.parseFrom(DEFAULT_INSTANCE, data, extensions);
   }

   public static VersionedConfigBuilder newBuilder() {
      return (VersionedConfigBuilder) DEFAULT_INSTANCE.createBuilder();
   }

   public final void setParams(ConfigParams params_) {
      // Calling getClass rejects a null params with NullPointerException, so this setter never
      // stores null.
      params_.getClass();
      this.params_ = params_;
   }

   public final void clearVersion() {
      version_ = 0;
   }

   @Override
   public final Object dynamicMethod(int method) {
      switch (EnumSupport.ordinalOf(method)) {
         case 0:
            return (byte) 1;
         case 1:
            return null;
         case 2: {
            // field names are resolved by reflection
            Object[] fields = {"version_", "params_"};
            VersionedConfig instance = DEFAULT_INSTANCE;
            return new MessageSchemaInfo(instance, "", fields);
         }
         case 3:
            return new VersionedConfig();
         case 4:
            return new VersionedConfigBuilder(DEFAULT_INSTANCE);
         case 5:
            return DEFAULT_INSTANCE;
         case 6: {
            MessageParser parser = PARSER;
            // Double-checked locking on the volatile PARSER: the first caller creates one
            // DefaultMessageParser under the class lock, and later callers read it without
            // locking.
            if (parser == null) {
               MessageParser created;
               synchronized (VersionedConfig.class) {
                  created = PARSER;
                  if (created == null) {
                     created = new DefaultMessageParser();
                     PARSER = created;
                  }
               }
               return created;
            }
            return parser;
         }
         default:
            ProtoErrors.unsupportedOperation();
            return null;
      }
   }

   public final ConfigParams getParams() {
      ConfigParams params_ = this.params_;
      // An unset params reads as the ConfigParams default instance instead of null.
      return params_ == null ? ConfigParams.defaultInstance() : params_;
   }

   public final int getVersion() {
      return version_;
   }
}
