/*
 * Records heap, system memory, screen and device figures, plus three values set at construction:
 * the platform security patch, the build type and the beta flag. Equality and hashing are written
 * by hand over these fields, so snapshots can be compared or used as keys.
 */
package unnamed

import android.os.Build

class RuntimeSnapshot(
    val javaHeapMaxMb: Double,
    val javaHeapUsedMb: Double,
    val nativeHeapMb: Double?,
    val sysAvailMb: Long?,
    val sysTotalMb: Long?,
    val sysLowMemory: Boolean?,
    val screenWidthPx: Int,
    val screenHeightPx: Int,
    val densityDpi: Int,
    val abis: String,
    val sdkInt: Int,
    val isLowRamDevice: Boolean?
) {
    /**
     * Read from Build when each snapshot is created rather than passed in, so every snapshot made
     * on one device carries the same value.
     */
    val securityPatch: String? = Build.VERSION.SECURITY_PATCH
    val buildType: String = "release"
    val isBeta: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RuntimeSnapshot) return false
        // Boxed doubles are compared with equals(), not IEEE 754 equality
        return javaHeapMaxMb.compareTo(other.javaHeapMaxMb) == 0 &&
            javaHeapUsedMb.compareTo(other.javaHeapUsedMb) == 0 &&
            (nativeHeapMb as Any?) == (other.nativeHeapMb as Any?) &&
            sysAvailMb == other.sysAvailMb &&
            sysTotalMb == other.sysTotalMb &&
            sysLowMemory == other.sysLowMemory &&
            screenWidthPx == other.screenWidthPx &&
            screenHeightPx == other.screenHeightPx &&
            densityDpi == other.densityDpi &&
            abis == other.abis &&
            sdkInt == other.sdkInt &&
            securityPatch == other.securityPatch &&
            isLowRamDevice == other.isLowRamDevice &&
            buildType == other.buildType
    }

    /**
     * equals leaves out isBeta while hashCode includes it. Because isBeta is always false here,
     * equal snapshots still get equal hashes. Null fields hash to 0 through Kotlin's hashCode on
     * nullable receivers, and each step multiplies the running result by 31 before adding the next
     * field.
     */
    override fun hashCode(): Int {
        var result = javaHeapMaxMb.hashCode()
        result = result * 31 + javaHeapUsedMb.hashCode()
        result = result * 31 + nativeHeapMb.hashCode()
        result = result * 31 + sysAvailMb.hashCode()
        result = result * 31 + sysTotalMb.hashCode()
        result = result * 31 + sysLowMemory.hashCode()
        result = result * 31 + screenWidthPx
        result = result * 31 + screenHeightPx
        result = result * 31 + densityDpi
        result = result * 31 + abis.hashCode()
        result = result * 31 + sdkInt
        result = result * 31 + (securityPatch?.hashCode() ?: 0)
        result = result * 31 + isLowRamDevice.hashCode()
        result = result * 31 + buildType.hashCode()
        result = result * 31 + isBeta.hashCode()
        return result
    }

    override fun toString(): String =
        "RuntimeSnapshot(javaHeapMaxMb=$javaHeapMaxMb, javaHeapUsedMb=$javaHeapUsedMb, nativeHeapMb=$nativeHeapMb, " +
            "sysAvailMb=$sysAvailMb, sysTotalMb=$sysTotalMb, sysLowMemory=$sysLowMemory, screenWidthPx=$screenWidthPx, " +
            "screenHeightPx=$screenHeightPx, densityDpi=$densityDpi, abis=$abis, sdkInt=$sdkInt, " +
            "securityPatch=$securityPatch, isLowRamDevice=$isLowRamDevice, buildType=$buildType, isBeta=$isBeta)"
}
