/*
 * Holds four typed event lists (float, int, String and boolean), each stored as a key array and a
 * parallel value array with a count. An add writes the key and value at index count and then
 * increments count. When count reaches capacity, both arrays are doubled first, so they keep the
 * same length. Entries stay in call order; keys are not sorted or checked for duplicates.
 */
package unnamed;

import java.util.Arrays;

// Typed key/value buffers (float, int, String, boolean) that double in size when full.
public final class KeyFrameBuffer {
    /**
     * The arrays must be non-null with length at least 1 before the first add, since doubling a
     * zero length stays at zero.
     */
    public int [] floatKeys;
    public float [] floatValues;
    public int floatCount;
    public int [] intKeys;
    public int [] intValues;
    public int intCount;
    public int [] stringKeys;
    public String[] stringValues;
    public int stringCount;
    public int [] boolKeys;
    public boolean[] boolValues;
    public int boolCount;

    public final void addFloat(int atMillis, float value) {
        // Example: length 4 with count 4 grows to 8, keeping the old entries; the new slots start
        // as 0, and the value goes to index 4, making count 5.
        if (floatCount >= floatKeys.length) {
            floatKeys = Arrays.copyOf(floatKeys, floatKeys.length * 2);
            floatValues = Arrays.copyOf(floatValues, floatValues.length * 2);
        }
        floatKeys[floatCount] = atMillis;
        floatValues[floatCount++] = value;
    }

    public final void addInt(int atMillis, int value) {
        if (intCount >= intKeys.length) {
            intKeys = Arrays.copyOf(intKeys, intKeys.length * 2);
            intValues = Arrays.copyOf(intValues, intValues.length * 2);
        }
        intKeys[intCount] = atMillis;
        intValues[intCount++] = value;
    }

    public final void addString(int atMillis, String value) {
        if (stringCount >= stringKeys.length) {
            stringKeys = Arrays.copyOf(stringKeys, stringKeys.length * 2);
            stringValues = Arrays.copyOf(stringValues, stringValues.length * 2);
        }
        stringKeys[stringCount] = atMillis;
        stringValues[stringCount++] = value;
    }

    public final void addBoolean(int atMillis, boolean value) {
        if (boolCount >= boolKeys.length) {
            boolKeys = Arrays.copyOf(boolKeys, boolKeys.length * 2);
            boolValues = Arrays.copyOf(boolValues, boolValues.length * 2);
        }
        boolKeys[boolCount] = atMillis;
        boolValues[boolCount++] = value;
    }
}
