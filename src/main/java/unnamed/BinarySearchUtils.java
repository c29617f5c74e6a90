/*
 * Binary search over table.keys, bounded by the length of table.values, which assumes those keys
 * are sorted ascending.
 */
package unnamed;

public abstract class BinarySearchUtils {
    // Binary search of the keys for i + 1; returns the match or the insertion point.
    public static final int indexOfKey(KeyedTable table, int i) {
        int[] keys = table.keys;
        int target = i + 1;
        int high = table.values.length - 1;
        int low = 0;
        int mid;
        while (true) {
            if (low > high) {
                mid = -low - 1;
                break;
            }
            // Addition binds tighter than >>>, so this is (low + high) >>> 1, and the unsigned
            // shift keeps the midpoint non-negative even if the sum overflows.
            mid = low + high >>> 1;
            int key = keys[mid];
            if (key < target) {
                low = mid + 1;
                continue;
            }
            if (key <= target) {
                break;
            }
            high = mid - 1;
        }
        if (mid >= 0) {
            return mid;
        }
        // ~(-low - 1) is low, so a miss returns the insertion point itself; with keys {2, 5} and i
        // = 2 (target 3), the loop ends at low = 1 and returns 1.
        return ~mid;
    }
}
