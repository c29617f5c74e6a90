/*
 * An immutable-by-default message laid out in the protocol-buffers lite style, with three fields:
 * version (1), params (2) and keyValue (3). A static block registers one shared default instance.
 * The runtime then asks dynamicMethod for that instance, a new instance, a builder, the schema or
 * the parser.
 */
package unnamed;

public final class KeyValueMessage extends HolderValue {
   /**
    * Field numbers are the wire tags and must not change once data has been written.
    */
   public static final int KEY_VALUE_FIELD_NUMBER = 3;
   public static final int PARAMS_FIELD_NUMBER = 2;
   /**
    * Volatile so the parser published by the double-checked lock in dynamicMethod is seen fully
    * built by other threads.
    */
   private static volatile MessageParser PARSER;
   public static final int VERSION_FIELD_NUMBER = 1;
   /**
    * Shared prototype returned by getDefaultInstance and used for newBuilder and parseFrom, so it
    * must never be mutated.
    */
   private static final KeyValueMessage DEFAULT_INSTANCE = new KeyValueMessage();
   private KeyValueParams params_;
   private int version_;
   private ByteSequence keyValue_;

   static {
      // Registration must happen at class load so the runtime can find the default instance by
      // class before any parse.
      HolderValue.registerDefaultInstance(KeyValueMessage.class, DEFAULT_INSTANCE);
   }

   public KeyValueMessage() {
      // keyValue_ starts as ByteSequence.EMPTY, never null; params_ stays null until set, and
      // getParams covers that case.
      this.keyValue_ = ByteSequence.EMPTY;
   }

   public static KeyValueMessageBuilder newBuilder() {
      return (KeyValueMessageBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   public static KeyValueMessage parseFrom(ByteSequence bytes, ExtensionLookup extensions) throws InvalidMessageException {
      // Throws InvalidMessageException when the bytes are not a well-formed encoding of this
      // message.
      return (KeyValueMessage)HolderValue.parseMessage(DEFAULT_INSTANCE, bytes, extensions);
   }

   public final void clearVersion() {
      this.version_ = 0;
   }

   @Override
   public final Object dynamicMethod(int method) {
      // The runtime's request is mapped to an index 0 to 6; each index answers one kind of
      // request, and any other index is logged as unexpected and returns null.
      switch (NetworkTypeHashes.methodIndex(method)) {
         case 0:
            return (byte)1;
         case 1:
            return null;
         case 2: {
            // Names follow the field numbers 1, 2, 3 and must match the field declarations
            // exactly, since the schema looks them up by name.
            Object[] fields = new Object[]{"version_", "params_", "keyValue_"};
            KeyValueMessage defaultInstance = DEFAULT_INSTANCE;
            return new MessageSchemaInfo(defaultInstance, "", fields);
         }
         case 3:
            return new KeyValueMessage();
         case 4:
            return new KeyValueMessageBuilder(DEFAULT_INSTANCE);
         case 5:
            return DEFAULT_INSTANCE;
         case 6: {
            MessageParser parser = PARSER;
            if (parser == null) {
               // Lazily create the shared parser once.
               synchronized (KeyValueMessage.class) {
                  // Read again under the lock so that two threads racing past the first check do
                  // not each create a parser.
                  parser = PARSER;
                  if (parser == null) {
                     parser = new DefaultParser();
                     PARSER = parser;
                  }
               }
            }
            return parser;
         }
         default:
            Logger4.unexpected();
            return null;
      }
   }

   public final int getVersion() {
      return this.version_;
   }

   public final void setKeyValue(LiteralByteSequence keyValue) {
      this.keyValue_ = keyValue;
   }

   public final void setParams(KeyValueParams params) {
      // A null params fails here with NullPointerException; setKeyValue does no such check.
      params.getClass();
      this.params_ = params;
   }

   public static KeyValueMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public final ByteSequence getKeyValue() {
      return this.keyValue_;
   }

   public final KeyValueParams getParams() {
      KeyValueParams params = this.params_;
      // Never returns null: an unset params reads as the default KeyValueParams instance.
      if (params == null) {
         params = KeyValueParams.getDefaultInstance();
      }

      return params;
   }
}
