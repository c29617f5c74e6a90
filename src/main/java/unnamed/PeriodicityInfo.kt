/*
 * Holds a repeat interval and a flex interval with value equality. Two instances are equal only
 * when both fields match and their runtime classes are identical, so a subclass never equals this
 * class.
 */
package unnamed

class PeriodicityInfo(val repeatIntervalMillis: Long, val flexIntervalMillis: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other != null && javaClass == other.javaClass) {
            other as PeriodicityInfo
            if (other.repeatIntervalMillis == repeatIntervalMillis && other.flexIntervalMillis == flexIntervalMillis) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // The hash combines both fields, matching the fields that equals compares.
        return repeatIntervalMillis.hashCode() * 31 + flexIntervalMillis.hashCode()
    }

    override fun toString(): String {
        return "PeriodicityInfo{repeatIntervalMillis=" + repeatIntervalMillis + ", flexIntervalMillis=" + flexIntervalMillis + "}"
    }
}
