/*
 * Holds a key-size integer and an optional KeyParams message in the style of a generated protocol
 * message. A static default instance is registered at class load and serves as the prototype for
 * parsing, for building and for dynamicMethod. dynamicMethod dispatches on an index from
 * NetworkTypeHashes.caseOf to return schema info, new instances, a builder or a shared parser.
 */
package unnamed;

public final class KeyFormat extends NodeContainer {

    private static final KeyFormat DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int KEY_SIZE_FIELD_NUMBER = 1;
    private int keySize_;
    public static final int PARAMS_FIELD_NUMBER = 2;
    private KeyParams params_;

    static {
        KeyFormat instance = new KeyFormat();
        DEFAULT_INSTANCE = instance;
        registerDefaultInstance(KeyFormat.class, instance);
    }

    public static KeyFormat parseFrom(CodedInput input, ExtensionRegistry extensionRegistry)
            throws InvalidProtocolException {
        return (KeyFormat) parsePartialFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static KeyFormatBuilder newBuilder() {
        return (KeyFormatBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final void clearKeySize() {
        // Resets the key size to 32, not to zero.
        this.keySize_ = 32;
    }

    public final void setParams(KeyParams keyParams) {
        this.params_ = keyParams;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The cases return, in order, a byte flag of 1, null, the field schema, a new empty
        // message, a builder over the default, and the default itself; case 6 gives a parser
        // created once and shared.
        switch (NetworkTypeHashes.caseOf(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"keySize_", "params_"});
            case 3:
                return new KeyFormat();
            case 4:
                return new KeyFormatBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                Parser parser = PARSER;
                if (parser == null) {
                    // Uses double-checked locking on the volatile PARSER field so that concurrent
                    // first calls create a single ReflectionParser.
                    synchronized (KeyFormat.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new ReflectionParser();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                // Any index outside 0 to 6 goes to Errors.unreachable, and null is returned if
                // that call returns.
                Errors.unreachable();
                return null;
        }
    }

    public final int getKeySize() {
        return this.keySize_;
    }

    public final KeyParams getParams() {
        KeyParams keyParams = this.params_;
        // When params_ was never set, this returns KeyParams.getDefaultInstance() in its place.
        return keyParams == null ? KeyParams.getDefaultInstance() : keyParams;
    }
}
