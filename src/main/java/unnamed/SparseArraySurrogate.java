/*
 * Serialization form of a sparse array as two lists, keys and values, with a static descriptor
 * naming those two elements. The list constructor stores its arguments directly. The seenMask
 * constructor first checks that both fields were present and otherwise throws
 * ParseFailureException naming what is missing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

@SerializerAnnotation
public final class SparseArraySurrogate<T> {
    public final List keys;
    public final List values;
    /**
     * Slot 0 (keys) holds a serializer built lazily on first use, with publication-mode thread
     * safety; slot 1 (values) is null.
     */
    public static final Lazy[] $childSerializers = {LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new FactoryLambda((byte) 15)), null};
    public static final SurrogateCompanion Companion = new SurrogateCompanion();
    public static final SerialClassDescriptor descriptor;

    static {
        // The descriptor is created for exactly two elements, and the registration order keys then
        // values fixes their indices at 0 and 1.
        SerialClassDescriptor classDescriptor = new SerialClassDescriptor("androidx.savedstate.serialization.serializers.SparseArraySerializer.SparseArraySurrogate", null, 2);
        classDescriptor.addElement("keys");
        classDescriptor.addElement("values");
        descriptor = classDescriptor;
    }

    public SparseArraySurrogate(ArrayList keys, ArrayList values) {
        this.keys = keys;
        this.values = values;
    }

    public SparseArraySurrogate(List keys, List values, int seenMask) {
        // Bit 0 marks keys as seen and bit 1 values; both must be set. For example, seenMask 1
        // gives missing = ~1 & 3 = 2, so only "values" is collected.
        if (3 != (seenMask & 3)) {
            descriptor.getClass();
            ArrayList missingFields = new ArrayList();
            int missing = ~seenMask & 3;
            // The loop runs over 32 bits, but missing is at most 3, so only indices 0 and 1 can
            // ever be added.
            for (int index = 0; index < 32; index++) {
                if ((missing & 1) != 0) {
                    missingFields.add(descriptor.elementNames[index]);
                }
                missing >>>= 1;
            }
            String serialName = descriptor.serialName;
            serialName.getClass();
            // One missing name gives the singular message; two give the plural message with the
            // list's toString, for example "Fields [keys, values] are required...".
            if (missingFields.size() == 1) {
                throw new ParseFailureException(HashUtils2.appendAll(new StringBuilder("Field '"), (String) missingFields.get(0), "' is required for type with serial name '", serialName, "', but it was missing"), null);
            }
            StringBuilder sb = new StringBuilder("Fields ");
            sb.append(missingFields);
            sb.append(" are required for type with serial name '");
            sb.append(serialName);
            sb.append("', but they were missing");
            throw new ParseFailureException(sb.toString(), null);
        }
        this.keys = keys;
        this.values = values;
    }
}
