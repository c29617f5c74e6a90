/*
 * Maps an int's sign to an Ordering: negative gives LESS, positive gives GREATER, and zero gives
 * EQUAL.
 */
package unnamed;

public final class IntOrdering extends Ordering {
    public static Ordering orderOf(int firstParam) {
        if (firstParam < 0) return Ordering.LESS;
        else if (firstParam > 0) return Ordering.GREATER;
        else return Ordering.EQUAL;
    }
}
