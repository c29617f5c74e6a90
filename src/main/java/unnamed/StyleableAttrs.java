/*
 * Exposes one static array of thirteen int values, shared by reference with every reader.
 */
package unnamed;

public abstract class StyleableAttrs {
    public static final int[] styleableAttrs = {16843071, 16843072, 2130968750, 2130968751, 2130968752, 2130968754, 2130968755,
            2130968756, 2130968944, 2130968945, 2130968947, 2130968948, 2130968950};
}
