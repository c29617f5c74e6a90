/*
 * Groups a network requirement, four device-state flags and content-URI trigger settings into one
 * comparable value. Equality and hashing cover every field, with the network request compared
 * through getNetworkRequest rather than through its holder. NONE holds the no-argument defaults,
 * and the copy constructor reuses the other instance's holder and trigger set.
 */
package unnamed

import android.net.NetworkRequest

/**
 * Constraints on the required network and device state, plus content URI triggers.
 */
class NetworkConstraints(
    val networkRequestHolder: NetworkCapabilityRequest,
    val requiredNetworkType: Int,
    val requiresCharging: Boolean,
    val requiresDeviceIdle: Boolean,
    val requiresBatteryNotLow: Boolean,
    val requiresStorageNotLow: Boolean,
    val contentTriggerUpdateDelayMillis: Long,
    val contentTriggerMaxDelayMillis: Long,
    val contentUriTriggers: Set<*>
) {
    /**
     * All constraints unset: network type 1, delays of -1 and no content URI triggers.
     */
    constructor() : this(
        NetworkCapabilityRequest(null),
        1,
        false,
        false,
        false,
        false,
        -1L,
        -1L,
        emptySet<Any?>()
    )

    /**
     * Copies field by field, so the holder and the trigger set are the same references as in
     * other, not duplicates.
     */
    constructor(other: NetworkConstraints) : this(
        other.networkRequestHolder,
        other.requiredNetworkType,
        other.requiresCharging,
        other.requiresDeviceIdle,
        other.requiresBatteryNotLow,
        other.requiresStorageNotLow,
        other.contentTriggerUpdateDelayMillis,
        other.contentTriggerMaxDelayMillis,
        other.contentUriTriggers
    )

    /**
     * Returns the required network request if set, or `null` otherwise.
     */
    fun getNetworkRequest(): NetworkRequest? = networkRequestHolder.request as NetworkRequest?

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so an object of any other type never matches.
        if (other == null || javaClass != other.javaClass) return false

        val that = other as NetworkConstraints
        // The network request is compared by the unwrapped request, so two distinct holders
        // wrapping equal requests are equal, and two null requests also match.
        return requiresCharging == that.requiresCharging &&
                requiresDeviceIdle == that.requiresDeviceIdle &&
                requiresBatteryNotLow == that.requiresBatteryNotLow &&
                requiresStorageNotLow == that.requiresStorageNotLow &&
                contentTriggerUpdateDelayMillis == that.contentTriggerUpdateDelayMillis &&
                contentTriggerMaxDelayMillis == that.contentTriggerMaxDelayMillis &&
                getNetworkRequest() == that.getNetworkRequest() &&
                requiredNetworkType == that.requiredNetworkType &&
                contentUriTriggers == that.contentUriTriggers
    }

    override fun hashCode(): Int {
        // Starts from NetworkTypes.hashOf of the network type and then folds in the same fields
        // that equals compares, with a multiplier of 31, so equal objects hash alike.
        var result = NetworkTypes.hashOf(requiredNetworkType)
        result = 31 * result + (if (requiresCharging) 1 else 0)
        result = 31 * result + (if (requiresDeviceIdle) 1 else 0)
        result = 31 * result + (if (requiresBatteryNotLow) 1 else 0)
        result = 31 * result + (if (requiresStorageNotLow) 1 else 0)
        result = 31 * result + contentTriggerUpdateDelayMillis.hashCode()
        result = 31 * result + contentTriggerMaxDelayMillis.hashCode()
        result = 31 * result + contentUriTriggers.hashCode()
        // Multiplying first and then adding the request hash matches the usual 31 * result + hash
        // step; a null request adds 0.
        result = 31 * result
        val networkRequest = getNetworkRequest()
        result = result + (networkRequest?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The text opens with Constraints{ and every entry, the last one included, is followed by
        // a comma and space before the closing brace.
        val builder = StringBuilder("Constraints{")

        builder.append("requiredNetworkType=")
            .append(StringFormatter.networkTypeName(requiredNetworkType))
            .append(", ")

        builder.append("requiresCharging=")
            .append(requiresCharging)
            .append(", ")

        builder.append("requiresDeviceIdle=")
            .append(requiresDeviceIdle)
            .append(", ")

        builder.append("requiresBatteryNotLow=")
            .append(requiresBatteryNotLow)
            .append(", ")

        builder.append("requiresStorageNotLow=")
            .append(requiresStorageNotLow)
            .append(", ")

        builder.append("contentTriggerUpdateDelayMillis=")
            .append(contentTriggerUpdateDelayMillis)
            .append(", ")

        builder.append("contentTriggerMaxDelayMillis=")
            .append(contentTriggerMaxDelayMillis)
            .append(", ")

        builder.append("contentUriTriggers=")
            .append(contentUriTriggers)
            .append(", ")

        builder.append("}")
        return builder.toString()
    }

    companion object {
        /**
         * Shared instance with all constraints at their defaults.
         */
        val NONE: NetworkConstraints = NetworkConstraints()
    }
}
