/*
 * Builds four shared CollectorState constants once, when the class is loaded. The first two wrap
 * HexByteFormatter instances and the last two wrap StateSource instances, each created with its
 * own byte code. The second CollectorState argument depends on FeatureFlags.enabled.
 */
package unnamed;

public abstract class PolicyDefaults {
    public static final CollectorState FIRST_SPEC;
    public static final CollectorState FOURTH_SPEC;
    public static final CollectorState SECOND_SPEC;
    public static final CollectorState THIRD_SPEC;

    static {
        CollectorState firstSpec;
        CollectorState secondSpec;
        CollectorState thirdSpec;
        CollectorState fourthSpec;
        HexByteFormatter hexByteFormatter = new HexByteFormatter((byte) 17);
        // The flag is read only once, here, so changing it after class initialization leaves these
        // constants unchanged. Example: when it is true the formatter specs get 10 and the
        // state-source specs 11; when it is false they get 13 and 14.
        boolean enabled = FeatureFlags.enabled;
        if (enabled) {
            firstSpec = new CollectorState(hexByteFormatter, (byte) 10);
        } else {
            firstSpec = new CollectorState(hexByteFormatter, (byte) 13);
        }
        FIRST_SPEC = firstSpec;
        HexByteFormatter hexByteFormatter2 = new HexByteFormatter((byte) 18);
        if (enabled) {
            secondSpec = new CollectorState(hexByteFormatter2, (byte) 10);
        } else {
            secondSpec = new CollectorState(hexByteFormatter2, (byte) 13);
        }
        SECOND_SPEC = secondSpec;
        StateSource stateSource = new StateSource((byte) 20);
        if (enabled) {
            thirdSpec = new CollectorState(stateSource, (byte) 11);
        } else {
            thirdSpec = new CollectorState(stateSource, (byte) 14);
        }
        THIRD_SPEC = thirdSpec;
        StateSource stateSource2 = new StateSource((byte) 21);
        if (enabled) {
            fourthSpec = new CollectorState(stateSource2, (byte) 11);
        } else {
            fourthSpec = new CollectorState(stateSource2, (byte) 14);
        }
        FOURTH_SPEC = fourthSpec;
    }
}
