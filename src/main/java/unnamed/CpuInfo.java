/*
 * Caches the runtime's processor count, read once at class load.
 */
package unnamed;

public abstract class CpuInfo {

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
}
