/*
 * Message with an int version as field 1 and a nested ParamsMessage as field 2. A default instance
 * registered at class load seeds parsing and builders. handleMethod answers the base class by
 * ordinal with a flag byte, schema info, a fresh instance, a builder, the default instance or a
 * parser created once on demand.
 */
package unnamed;

public final class VersionedParams extends HolderValue {
    public static final int PARAMS_FIELD_NUMBER = 2;
    private static final VersionedParams DEFAULT_INSTANCE;
    /**
     * Volatile so that the double-checked creation in handleMethod publishes a fully built parser.
     */
    private static volatile MessageParser PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 1;
    private ParamsMessage params_;
    private int version_;

    static {
        HolderValue.registerDefaultInstance(VersionedParams.class, DEFAULT_INSTANCE = new VersionedParams());
    }

    public static VersionedParams parseFrom(final ByteBlock data, final ExtensionLookup registry) throws InvalidMessageException {
        return (VersionedParams)HolderValue.parseMessage(VersionedParams.DEFAULT_INSTANCE, data, registry);
    }

    public static WrappedHolder newBuilder() {
        return (WrappedHolder)VersionedParams.DEFAULT_INSTANCE.createBuilder();
    }

    public final void setParams(final ParamsMessage params) {
        // A null params throws here, so getParams needs its default only for the never-set case.
        params.getClass();
        this.params_ = params;
    }

    public final void clearVersion() {
        this.version_ = 0;
    }

    @Override
    public final Object handleMethod(final int n) {
        switch (MethodKinds.ordinalOf(n)) {
            default: {
                // Unknown ordinals go to Logger4.fail; null is returned if that call comes back.
                Logger4.fail();
                return null;
            }
            case 6: {
                MessageParser parser;
                if ((parser = VersionedParams.PARSER) == null) {
                    // The lock is taken only while PARSER is null, and the second check stops two
                    // threads from both creating one.
                    synchronized (VersionedParams.class) {
                        if ((parser = VersionedParams.PARSER) == null) {
                            parser = new InstanceParser();
                            VersionedParams.PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case 5: {
                return VersionedParams.DEFAULT_INSTANCE;
            }
            case 4: {
                return new WrappedHolder(VersionedParams.DEFAULT_INSTANCE);
            }
            case 3: {
                return new VersionedParams();
            }
            case 2: {
                return new MessageSchemaInfo(VersionedParams.DEFAULT_INSTANCE, "", (Object[])new Object[] { "version_", "params_" });
            }
            case 1: {
                return null;
            }
            case 0: {
                return (byte)1;
            }
        }
    }

    /**
     * Never returns null: an unset field yields ParamsMessage's default instance.
     */
    public final ParamsMessage getParams() {
        final ParamsMessage params_ = this.params_;
        if (params_ == null) {
            return ParamsMessage.getDefaultInstance();
        }
        return params_;
    }

    public final int getVersion() {
        return this.version_;
    }
}
